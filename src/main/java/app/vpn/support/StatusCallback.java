package app.vpn.support;

import io.torderex.ui.MainActivity;

/**
 * The main screen's IP line (told each new public IP by the state store) and its in-app update
 * install listener (told the install state through VpnStateManager while the screen is resumed).
 */
public final class StatusCallback implements ConnectionState2.IpListener, UpdateManager.InstallListener {
    public final MainActivity activity;

    public StatusCallback(MainActivity activity) {
        this.activity = activity;
    }

    /** The store may be told from any thread; the IP is shown on the UI thread. */
    @Override
    public final void onIpChanged(String ip) {
        activity.runOnUiThread(() -> activity.showIpAddress(ip));
    }

    /** A downloaded update is installed straight away. */
    @Override
    public final void onStateUpdate(int installStatus) {
        UpdateManager manager = VpnStateManager.getInstance().updateManager;
        if (installStatus == UpdateManager.DOWNLOADED && manager != null) {
            manager.completeUpdate();
        }
    }
}
