/*
 * Runnable that sets the service's WireGuard tunnel to DOWN from whatever thread runs it. The
 * discriminator is not kept, and any exception from setState is swallowed, so run always returns
 * normally.
 */
package app.vpn.support;

import com.wireguard.android.backend.Tunnel;

import io.torderex.vpn.TordeRexService;

/** Brings the tunnel down, off the main thread (case 11: pause and disconnect). */
public final class ServiceAction implements Runnable {
    public final TordeRexService service;

    public ServiceAction(int discriminator, TordeRexService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.wireguard.setState(service.wgTunnel, Tunnel.State.DOWN, null);
        } catch (Exception ignored) {
            // The tunnel reports each change itself; a failed stop leaves the state as it is.
        }
    }
}
