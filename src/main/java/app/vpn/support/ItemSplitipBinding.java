/*
 * Keeps an excluded-IP row's address text and its remove control, both found by id under root;
 * removeBtn is typed as a plain View, so any clickable view fits the layout.
 */
package app.vpn.support;

import android.view.View;
import android.widget.TextView;

import io.torderex.R;

/** Binding of item_splitip: an excluded IP's row. */
public final class ItemSplitipBinding extends SimpleBinding {
    public final TextView ipAddress;
    public final View removeBtn;

    public ItemSplitipBinding(View root) {
        super(root);
        this.ipAddress = root.findViewById(R.id.ipAddress);
        this.removeBtn = root.findViewById(R.id.removeBtn);
    }
}
