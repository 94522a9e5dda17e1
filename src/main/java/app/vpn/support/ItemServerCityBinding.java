package app.vpn.support;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import io.torderex.R;

/** Binding of item_server_city: a location row of the locations sheet. It has no variables. */
public final class ItemServerCityBinding extends ViewDataBinding {
    public final TextView cityText;
    public final TextView pingText;

    public ItemServerCityBinding(View root) {
        super(null, root, 0);
        this.cityText = root.findViewById(R.id.cityText);
        this.pingText = root.findViewById(R.id.pingText);
        // The layout tag only told the mapper which binding to make; the root now holds the binding.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected final void executeBindings() {
    }

    @Override
    public final void invalidateAll() {
    }

    @Override
    public final boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
