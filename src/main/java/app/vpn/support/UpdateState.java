/*
 * Process-wide singleton created on the first getInstance(). It relays install status from the
 * update manager to whichever StatusCallback is currently set, and drops updates while none is
 * set.
 */
package app.vpn.support;

/** The in-app update check: its manager, the accepted update and the resumed main screen's install listener. */
public final class UpdateState implements UpdateManager.InstallListener {
    private static UpdateState instance;
    public UpdateManager updateManager;
    public StatusCallback statusCallback;
    public UpdateManager.Info updateToken;

    public static synchronized UpdateState getInstance() {
        if (instance == null) {
            instance = new UpdateState();
        }
        return instance;
    }

    @Override
    public final void onStateUpdate(int installStatus) {
        // Read once into a local, so a screen cleared between the check and the call cannot cause
        // a null dereference.
        StatusCallback screen = statusCallback;
        if (screen != null) {
            screen.onStateUpdate(installStatus);
        }
    }
}
