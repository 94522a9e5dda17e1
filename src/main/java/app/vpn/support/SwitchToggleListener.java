/*
 * A SwitchRowListener fixed to KEY_AUTO_CONNECT that never asks to reconnect; a click flips and
 * stores the switch exactly as in its parent.
 */
package app.vpn.support;

import com.google.android.material.materialswitch.MaterialSwitch;

import io.torderex.ui.SettingsActivity;

/** The auto-connect row (action 1), read by the main screen at start. */
public final class SwitchToggleListener extends SwitchRowListener {
    public SwitchToggleListener(SettingsActivity activity, int action, MaterialSwitch materialSwitch) {
        super(activity, materialSwitch, Constants.KEY_AUTO_CONNECT, false);
    }
}
