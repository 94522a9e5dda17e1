/*
 * Base holder whose only state is a final service reference set at construction.
 */
package app.vpn.support;

import io.torderex.vpn.TordeRexService;

/** Holds the service that the tunnel's state changes go to. */
public class VpnStateHolder {
    public final TordeRexService service;

    public VpnStateHolder(TordeRexService service) {
        this.service = service;
    }
}
