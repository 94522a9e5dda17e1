package app.vpn.support;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import io.torderex.ui.SettingsActivity;
import io.torderex.ui.SettingsExcludeAppsActivity;

/**
 * Rows of the settings screen that open another screen: 0 the app's notification settings (hide
 * notification, API 26+), 1 the system VPN settings (always-on VPN and blocking connections
 * without it: the kill switch), 2 the split-tunnelling app list.
 */
public final class ClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int action;

    public ClickListener(SettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                return;
            case 1:
                activity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
                return;
            default:
                activity.appPickerLauncher.launch(new Intent(activity, SettingsExcludeAppsActivity.class));
        }
    }
}
