package app.vpn.support;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import io.torderex.R;

/** Binding of item_splitapp (an installed app's row); it has no variables, so its adapter sets the views. */
public final class ItemSplitappBinding extends ViewDataBinding {
    public final ImageView appIcon;
    public final TextView appName;
    public final CheckBox appCheckbox;

    public ItemSplitappBinding(View root) {
        super(null, root, 0);
        this.appIcon = root.findViewById(R.id.appIcon);
        this.appName = root.findViewById(R.id.appName);
        this.appCheckbox = root.findViewById(R.id.appCheckbox);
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
