package app.vpn.support;

import android.view.View;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.torderex.ui.SettingsActivity;

/** The auto-connect row (action 1): flips the switch and stores it; the main screen reads it at start. */
public final class SwitchToggleListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int action;
    public final MaterialSwitch materialSwitch;

    public SwitchToggleListener(SettingsActivity activity, int action, MaterialSwitch materialSwitch) {
        this.activity = activity;
        this.action = action;
        this.materialSwitch = materialSwitch;
    }

    @Override
    public final void onClick(View view) {
        boolean checked = !this.materialSwitch.isChecked();
        this.materialSwitch.setChecked(checked);
        this.activity.prefs.sharedPreferences.edit().putBoolean(Constants.KEY_AUTO_CONNECT, checked).apply();
    }
}
