/*
 * Holds an app row's icon, name and checkbox, each found once by id beneath the given root; a
 * field is null when the layout lacks that id.
 */
package app.vpn.support;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import io.torderex.R;

/** Binding of item_splitapp: an installed app's row. */
public final class ItemSplitappBinding extends SimpleBinding {
    public final ImageView appIcon;
    public final TextView appName;
    public final CheckBox appCheckbox;

    public ItemSplitappBinding(View root) {
        super(root);
        this.appIcon = root.findViewById(R.id.appIcon);
        this.appName = root.findViewById(R.id.appName);
        this.appCheckbox = root.findViewById(R.id.appCheckbox);
    }
}
