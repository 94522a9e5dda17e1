package app.vpn.support;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import io.torderex.R;
import io.torderex.vpn.TordeRexService;

/**
 * Brings the tunnel up with a config, off the main thread (case 6). The backend reports the new
 * state through the tunnel (WgTunnelStateCallback); a failure, including a null config that
 * buildTunnelConfig gives for a bad key or endpoint, shows the generic error.
 */
public final class TunnelTask implements Runnable {
    public final TordeRexService service;
    public final int discriminator;
    public final Config config;

    public TunnelTask(TordeRexService service, int discriminator, Config config) {
        this.service = service;
        this.discriminator = discriminator;
        this.config = config;
    }

    @Override
    public void run() {
        switch (discriminator) {
            case 6:
                try {
                    service.wireguard.setState(service.networkMonitor, Tunnel.State.UP, config);
                } catch (Exception e) {
                    service.showError(service.getString(R.string.error_generic));
                }
                break;
        }
    }
}
