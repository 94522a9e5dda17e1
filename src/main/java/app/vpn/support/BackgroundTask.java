package app.vpn.support;

import io.torderex.vpn.TordeRexService;

/**
 * The auto-connect step (8) that TordeRexService.startAutoConnect runs on its own thread once a
 * server list is stored, nothing is running and the device is online: it connects when the user
 * turned auto-connect on.
 */
public final class BackgroundTask implements Runnable {
    public final int action;
    public final TordeRexService service;

    public BackgroundTask(int action, TordeRexService service) {
        this.action = action;
        this.service = service;
    }

    @Override
    public void run() {
        if (service.settings.prefs.getBoolean(Constants.KEY_AUTO_CONNECT, false)) {
            service.connect();
        }
    }
}
