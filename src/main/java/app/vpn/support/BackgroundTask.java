/*
 * Reads the auto-connect preference when it runs, not when built, and connects only if it is set;
 * without a stored value nothing happens.
 */
package app.vpn.support;

import io.torderex.vpn.TordeRexService;

/** TordeRexService.startAutoConnect's step (8): connects when auto-connect is on. */
public final class BackgroundTask implements Runnable {
    public final TordeRexService service;

    public BackgroundTask(int action, TordeRexService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.settings.prefs.getBoolean(Constants.KEY_AUTO_CONNECT, false)) {
            service.connect();
        }
    }
}
