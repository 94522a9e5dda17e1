/*
 * Minimal ViewDataBinding for layouts with no binding variables or observed fields: every binding
 * hook does nothing or reports nothing.
 */
package app.vpn.support;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/** Base of the app's bindings: no variables, so the adapters set the views. */
public abstract class SimpleBinding extends ViewDataBinding {
    protected SimpleBinding(View root) {
        // Passes no binding component and zero local field observers, because no fields are
        // observed.
        super(null, root, 0);
        // The layout tag only told the mapper which binding to make; the root now holds the binding.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells callers that no variable is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
