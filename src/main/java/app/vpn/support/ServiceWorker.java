package app.vpn.support;

import android.os.Bundle;

import io.torderex.TordeRexApp;
import io.torderex.vpn.WgUltraService;

/**
 * WgUltraService's worker loop (case 11): it watches the connection state and logs each change
 * to analytics as a "vpn_state" event. It checks once a second and ends when interrupted.
 */
public final class ServiceWorker implements Runnable {
    public final int discriminator;
    public final WgUltraService service;

    public ServiceWorker(int discriminator, WgUltraService service) {
        this.discriminator = discriminator;
        this.service = service;
    }

    @Override
    public void run() {
        switch (discriminator) {
            case 11:
                ConnectionState last = null;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        ConnectionState state = TordeRexApp.instance.vpnStateStore.state;
                        if (state != last && service.analytics != null) {
                            Bundle params = new Bundle();
                            params.putString("state", state.name());
                            service.analytics.logEvent("vpn_state", params);
                            last = state;
                        }
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ignored) {
                    // Interrupted: the loop ends.
                }
                break;
        }
    }
}
