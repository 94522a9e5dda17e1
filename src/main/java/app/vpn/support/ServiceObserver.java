/*
 * Keeps the service's localAddresses in step with the stored excluded IPs, and is also the
 * tunnel's state listener.
 */
package app.vpn.support;

import androidx.lifecycle.Observer;

import io.torderex.vpn.TordeRexService;
import io.torderex.vpn.WgTunnelStateCallback;

import java.util.List;

/**
 * Copies the excluded IPs into the service's localAddresses, which the next tunnel config routes
 * around; as the tunnel's listener it names the service for state changes.
 */
public final class ServiceObserver extends VpnStateHolder implements Observer<List<ExcludeIp>>, WgTunnelStateCallback.TunnelState {
    public ServiceObserver(TordeRexService service) {
        super(service);
    }

    @Override
    public void onChanged(List<ExcludeIp> rows) {
        // The set is cleared first, so each delivery replaces it whole and an empty list leaves no
        // addresses.
        service.localAddresses.clear();
        for (ExcludeIp row : rows) {
            service.localAddresses.add(row.ip);
        }
    }
}
