/*
 * Opens a screen for one settings row chosen by action, with the settings activity as the starting
 * context.
 */
package app.vpn.support;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import io.torderex.ui.SettingsActivity;
import io.torderex.ui.SettingsExcludeAppsActivity;

/** Settings rows opening a screen: 0 the app's notification settings, 1 the system VPN settings (kill switch), 2 the app list. */
public final class ClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int action;

    public ClickListener(SettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // EXTRA_APP_PACKAGE opens this app's own page; this intent action exists from API
                // 26.
                activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                return;
            case 1:
                activity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
                return;
            default:
                // Launched through the activity's registered launcher so its result callback sees
                // the app list's RESULT_OK; any action besides 0 and 1 lands here.
                activity.appPickerLauncher.launch(new Intent(activity, SettingsExcludeAppsActivity.class));
        }
    }
}
