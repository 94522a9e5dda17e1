/*
 * Runnable that calls the WireGuard backend's setState for the service's tunnel with the held
 * config. It blocks whichever thread runs it until the backend returns.
 */
package app.vpn.support;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import io.torderex.R;
import io.torderex.vpn.TordeRexService;

/**
 * Brings the tunnel up with a config, off the main thread (case 6); the backend reports the new
 * state through the tunnel. A failure, a null config included, shows the generic error.
 */
public final class TunnelTask implements Runnable {
    public final TordeRexService service;
    public final Config config;

    public TunnelTask(TordeRexService service, int discriminator, Config config) {
        this.service = service;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            service.wireguard.setState(service.wgTunnel, Tunnel.State.UP, config);
        } catch (Exception e) {
            service.showError(service.getString(R.string.error_generic));
        }
    }
}
