/*
 * Carries a service and a server list to a background thread, where run calls pingServers on that
 * list; the blocking pings run on whichever thread executes this task.
 */
package app.vpn.support;

import java.util.List;

import io.torderex.vpn.TordeRexService;

/** Pings a fresh server list and stores it (10), off the main thread since pinging blocks. */
public final class ListTask implements Runnable {
    public final TordeRexService service;
    public final List<LocationItem> servers;

    public ListTask(TordeRexService service, int action, List<LocationItem> servers) {
        this.service = service;
        this.servers = servers;
    }

    @Override
    public void run() {
        service.pingServers(servers);
    }
}
