package app.vpn.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import io.torderex.R;

/** Binding of item_server_favorite: a favourite server above the locations. It has no variables. */
public final class ItemServerFavoriteBinding extends ViewDataBinding {
    public final ImageView flagIcon;
    public final TextView cityText;
    public final TextView countryText;

    public ItemServerFavoriteBinding(View root) {
        super(null, root, 0);
        this.flagIcon = root.findViewById(R.id.flagIcon);
        this.cityText = root.findViewById(R.id.cityText);
        this.countryText = root.findViewById(R.id.countryText);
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
