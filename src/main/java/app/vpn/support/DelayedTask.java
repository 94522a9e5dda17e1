/*
 * A Runnable the service posts so that one of its own steps runs later.
 */
package app.vpn.support;

import io.torderex.vpn.TordeRexService;

/** The service's delayed steps: 0 retries the registration, 1 connects (a reconnect's second half). */
public final class DelayedTask implements Runnable {
    public final TordeRexService service;
    public final int action;

    public DelayedTask(TordeRexService service, int action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        // Only 0 fetches the account again; every other value, not just 1, connects.
        if (action == 0) {
            service.fetchAccount();
        } else {
            service.connect();
        }
    }
}
