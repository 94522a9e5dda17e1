package app.vpn.support;

/** The in-app update check: its manager, the accepted update and the resumed main screen's install listener. */
public final class VpnStateManager implements UpdateManager.InstallListener {
    private static VpnStateManager instance;
    public UpdateManager updateManager;
    public StatusCallback statusCallback;
    public UpdateManager.Info updateToken;

    public static synchronized VpnStateManager getInstance() {
        if (instance == null) {
            instance = new VpnStateManager();
        }
        return instance;
    }

    @Override
    public final void onStateUpdate(int installStatus) {
        StatusCallback screen = statusCallback;
        if (screen != null) {
            screen.onStateUpdate(installStatus);
        }
    }
}
