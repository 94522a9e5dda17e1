package app.vpn.support;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/** Binding of item_splitapp_header (a group's title); it has no variables, so its adapter sets the views. */
public final class ItemSplitappHeaderBinding extends ViewDataBinding {
    public final TextView title;

    public ItemSplitappHeaderBinding(View root) {
        super(null, root, 0);
        this.title = (TextView) root;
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
