/*
 * Handles clicks on the split-tunnelling settings row. SwitchRowListener flips and stores the
 * switch, and then this class updates the exclusion rows and offers a reconnect.
 */
package app.vpn.support;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.torderex.ui.SettingsActivity;

/**
 * The split-tunnelling row: flips and stores the switch, shows the two exclusion rows while it is
 * on (scrolling them into view) and hides them while off, and offers a reconnect.
 */
public final class SplitTunnelingClickListener extends SwitchRowListener {
    public final View excludeIpLayout;
    public final View excludeAppsLayout;
    public final ScrollView scrollView;

    public SplitTunnelingClickListener(SettingsActivity activity, View excludeIpLayout, View excludeAppsLayout, ScrollView scrollView, MaterialSwitch materialSwitch) {
        super(activity, materialSwitch, Constants.KEY_SPLIT_TUNNELING, false);
        this.excludeIpLayout = excludeIpLayout;
        this.excludeAppsLayout = excludeAppsLayout;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View view) {
        // Read before super.onClick flips the switch, so this is the value the switch ends with.
        boolean checked = !materialSwitch.isChecked();
        super.onClick(view);
        int visibility = checked ? View.VISIBLE : View.GONE;
        excludeIpLayout.setVisibility(visibility);
        excludeAppsLayout.setVisibility(visibility);
        if (checked) {
            // After the next layout pass, when the rows have their place.
            scrollView.post(() -> scrollView.smoothScrollTo(0, excludeAppsLayout.getBottom()));
        }
        // Shown on every click, whether the switch ends on or off.
        activity.showReconnectDialog();
    }
}
