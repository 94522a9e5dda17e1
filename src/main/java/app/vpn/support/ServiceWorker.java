/*
 * Polls the shared VPN state store from its own thread. It sends a vpn_state analytics event
 * whenever the state differs from the last one logged.
 */
package app.vpn.support;

import android.os.Bundle;

import io.torderex.TordeRexApp;
import io.torderex.vpn.WgUltraService;

/** WgUltraService's worker loop (case 11): logs each connection state change to analytics, checking once a second until interrupted. */
public final class ServiceWorker implements Runnable {
    public final WgUltraService service;

    public ServiceWorker(int discriminator, WgUltraService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ConnectionState last = null;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                ConnectionState state = TordeRexApp.instance.vpnStateStore.state;
                // States are compared by identity. While analytics is null nothing is logged and
                // last is not updated, so the first event after analytics appears carries the
                // current state. A change that is undone within a second is never seen.
                if (state != last && service.analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("state", state.name());
                    service.analytics.logEvent("vpn_state", params);
                    last = state;
                }
                // An interrupt during sleep throws and ends the loop, and it leaves the interrupt
                // flag cleared.
                Thread.sleep(1000);
            }
        } catch (InterruptedException ignored) {
            // The loop ends.
        }
    }
}
