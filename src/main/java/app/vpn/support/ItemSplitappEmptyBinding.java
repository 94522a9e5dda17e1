package app.vpn.support;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/** Binding of item_splitapp_empty (the row shown when no app is chosen); it has no variables, so its adapter sets the views. */
public final class ItemSplitappEmptyBinding extends ViewDataBinding {
    public ItemSplitappEmptyBinding(View root) {
        super(null, root, 0);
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
