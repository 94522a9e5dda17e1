package app.vpn.support;

import androidx.lifecycle.Observer;

import io.torderex.vpn.TordeRexService;
import io.torderex.vpn.WgTunnelStateCallback;

import java.util.List;

/**
 * The service's two listeners in one: it copies the excluded IPs (the exclude_ips rows) into the
 * service's localAddresses, which the next tunnel config cuts out of the routed ranges; and as the
 * tunnel's listener it is the VpnStateHolder that names the service for state changes.
 */
public final class ServiceObserver extends VpnStateHolder implements Observer<List<NamedCounter>>, WgTunnelStateCallback.TunnelState {

    public ServiceObserver(TordeRexService service) {
        super(service);
    }

    @Override
    public void onChanged(List<NamedCounter> rows) {
        service.localAddresses.clear();
        for (NamedCounter row : rows) {
            service.localAddresses.add(row.name);
        }
    }
}
