/*
 * run replaces the static AppsAdapter.installedApps with a fresh load that uses the application
 * context; code that reads that field before run finishes still sees the earlier value.
 */
package app.vpn.support;

import io.torderex.ui.SettingsActivity;

/** Loads the installed apps ahead on a new thread when the settings screen opens (action 9), so the app list opens fast. */
public final class LoadAppsTask implements Runnable {
    public final SettingsActivity activity;

    public LoadAppsTask(int action, SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppsAdapter.installedApps = AppsAdapter.loadInstalledApps(activity.getApplicationContext());
    }
}
