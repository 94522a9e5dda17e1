package app.vpn.support;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import io.torderex.R;

/** Binding of item_splitip (an excluded IP's row); it has no variables, so its adapter sets the views. */
public final class ItemSplitipBinding extends ViewDataBinding {
    public final TextView ipAddress;
    public final View removeBtn;

    public ItemSplitipBinding(View root) {
        super(null, root, 0);
        this.ipAddress = root.findViewById(R.id.ipAddress);
        this.removeBtn = root.findViewById(R.id.removeBtn);
        // The layout tag has done its work once the mapper has picked this class.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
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
}
