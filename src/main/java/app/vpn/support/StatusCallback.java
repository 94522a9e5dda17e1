/*
 * Passes the state store's IP updates to the main screen, and completes an in-app update as soon
 * as it has downloaded.
 */
package app.vpn.support;

import io.torderex.ui.MainActivity;

/** The main screen's IP line (told by the state store) and its update install listener (through UpdateState). */
public final class StatusCallback implements VpnStateStore.IpListener, UpdateManager.InstallListener {
    public final MainActivity activity;

    public StatusCallback(MainActivity activity) {
        this.activity = activity;
    }

    /** Called from any thread; shown on the UI thread. */
    @Override
    public final void onIpChanged(String ip) {
        // runOnUiThread runs at once when already on the UI thread.
        activity.runOnUiThread(() -> activity.showIpAddress(ip));
    }

    /** A downloaded update is installed straight away. */
    @Override
    public final void onStateUpdate(int installStatus) {
        UpdateManager manager = UpdateState.getInstance().updateManager;
        // Other statuses are ignored, and with no manager set there is nothing to complete.
        if (installStatus == UpdateManager.DOWNLOADED && manager != null) {
            manager.completeUpdate();
        }
    }
}
