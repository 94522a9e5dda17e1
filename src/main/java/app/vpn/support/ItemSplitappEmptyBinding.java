/*
 * Wraps only the root of the empty-state row, which has no views to fill.
 */
package app.vpn.support;

import android.view.View;

/** Binding of item_splitapp_empty: the row shown when no app is chosen. */
public final class ItemSplitappEmptyBinding extends SimpleBinding {
    public ItemSplitappEmptyBinding(View root) {
        super(root);
    }
}
