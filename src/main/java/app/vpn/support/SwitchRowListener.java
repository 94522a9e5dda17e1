/*
 * Turns a click on a settings row into a flipped switch and a stored boolean. The public
 * constructor maps an action number to a preference key and to whether a reconnect prompt follows.
 */
package app.vpn.support;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.torderex.ui.SettingsActivity;

/**
 * A switch row of the settings screen: a click flips the switch and stores it under {@code key}.
 * 0 vibration on connect; 1 local-network bypass, part of the tunnel, so it offers a reconnect.
 */
public class SwitchRowListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final MaterialSwitch materialSwitch;
    public final String key;
    public final boolean reconnect;

    public SwitchRowListener(SettingsActivity activity, MaterialSwitch materialSwitch, int action) {
        // Any action other than 0 picks the bypass key, but only action 1 asks to reconnect.
        this(activity, materialSwitch, action == 0 ? Constants.KEY_VIBRATE : Constants.KEY_BYPASS_LOCAL_TRAFFIC, action == 1);
    }

    SwitchRowListener(SettingsActivity activity, MaterialSwitch materialSwitch, String key, boolean reconnect) {
        this.activity = activity;
        this.materialSwitch = materialSwitch;
        this.key = key;
        this.reconnect = reconnect;
    }

    @Override
    public void onClick(View view) {
        // The new value is derived from the switch's current state, so the switch itself holds the
        // setting between clicks.
        boolean checked = !materialSwitch.isChecked();
        materialSwitch.setChecked(checked);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // The reconnect dialog comes after it, so a reconnect finds the new value.
        activity.prefs.sharedPreferences.edit().putBoolean(key, checked).apply();
        if (reconnect) {
            activity.showReconnectDialog();
        }
    }
}
