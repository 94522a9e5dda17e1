/*
 * Links the settings screen's reconnect dialog to its activity: every click sends the VPN intent,
 * because which is never checked.
 */
package app.vpn.support;

import android.content.DialogInterface;

import io.torderex.ui.SettingsActivity;

/** The reconnect dialog's positive button: the service reconnects ("v4") with the new settings. */
public final class ReconnectClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public ReconnectClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.sendVpnIntent();
    }
}
