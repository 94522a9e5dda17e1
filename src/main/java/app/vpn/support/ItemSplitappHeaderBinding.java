/*
 * The header layout's root is itself the TextView, so title is a cast of root; a root of any other
 * type throws ClassCastException.
 */
package app.vpn.support;

import android.view.View;
import android.widget.TextView;

/** Binding of item_splitapp_header: a group's title. */
public final class ItemSplitappHeaderBinding extends SimpleBinding {
    public final TextView title;

    public ItemSplitappHeaderBinding(View root) {
        super(root);
        this.title = (TextView) root;
    }
}
