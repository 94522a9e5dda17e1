package app.vpn.support;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.torderex.ui.SettingsActivity;

/**
 * A switch row of the settings screen: 0 vibration on connect, 1 local-network bypass. The row's
 * click flips the switch and stores it; the bypass is part of the tunnel, so it offers a reconnect.
 */
public final class SwitchRowListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final MaterialSwitch materialSwitch;
    public final int action;

    public SwitchRowListener(SettingsActivity activity, MaterialSwitch materialSwitch, int action) {
        this.activity = activity;
        this.materialSwitch = materialSwitch;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        boolean checked = !this.materialSwitch.isChecked();
        this.materialSwitch.setChecked(checked);
        String key = this.action == 0 ? Constants.KEY_VIBRATE : Constants.KEY_BYPASS_LOCAL_TRAFFIC;
        this.activity.prefs.sharedPreferences.edit().putBoolean(key, checked).apply();
        if (this.action == 1) {
            this.activity.showReconnectDialog();
        }
    }
}
