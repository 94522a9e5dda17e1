package app.vpn.support;

import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.torderex.ui.SettingsActivity;

/**
 * The split-tunnelling row: flips and stores the switch, shows the two exclusion rows while it is
 * on (scrolling them into view) and hides them while off, and offers a reconnect.
 */
public final class SplitTunnelingClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final View excludeIpLayout;
    public final View excludeAppsLayout;
    public final ScrollView scrollView;
    public final MaterialSwitch materialSwitch;

    public SplitTunnelingClickListener(SettingsActivity activity, View excludeIpLayout, View excludeAppsLayout, ScrollView scrollView, MaterialSwitch materialSwitch) {
        this.activity = activity;
        this.excludeIpLayout = excludeIpLayout;
        this.excludeAppsLayout = excludeAppsLayout;
        this.scrollView = scrollView;
        this.materialSwitch = materialSwitch;
    }

    @Override
    public final void onClick(View view) {
        boolean checked = !this.materialSwitch.isChecked();
        this.materialSwitch.setChecked(checked);
        this.activity.prefs.sharedPreferences.edit().putBoolean(Constants.KEY_SPLIT_TUNNELING, checked).apply();
        int visibility = checked ? View.VISIBLE : View.GONE;
        this.excludeIpLayout.setVisibility(visibility);
        this.excludeAppsLayout.setVisibility(visibility);
        if (checked) {
            // After the next layout pass, when the rows have their place.
            this.scrollView.post(() -> this.scrollView.smoothScrollTo(0, this.excludeAppsLayout.getBottom()));
        }
        this.activity.showReconnectDialog();
    }
}
