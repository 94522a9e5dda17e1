package app.vpn.support;

import io.torderex.ui.SettingsActivity;

/**
 * Started on a new thread when the settings screen opens (action 9): loads the installed apps
 * ahead, so the app list opens without the PackageManager's wait on its main thread.
 */
public final class LoadAppsTask implements Runnable {
    public final int action;
    public final SettingsActivity activity;

    public LoadAppsTask(int action, SettingsActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppsAdapter.installedApps = AppsAdapter.loadInstalledApps(this.activity.getApplicationContext());
    }
}
