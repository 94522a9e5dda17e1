package com.wireguard.android.backend;

import android.content.Context;
import android.net.VpnService;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for WireGuard's GoBackend (its tunnel needs a device): keeps each tunnel's state and
 * config and reports every change through onStateChange, as the real one; no packets move.
 */
public final class GoBackend implements Backend {
    private final Context context;
    /** The config of each tunnel that is up. */
    private final Map<Tunnel, Config> running = new HashMap<>();

    public GoBackend(Context context) {
        this.context = context;
    }

    @Override
    public synchronized Set<String> getRunningTunnelNames() {
        return running.keySet().stream().map(Tunnel::getName).collect(Collectors.toSet());
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return running.containsKey(tunnel) ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    /** The config the tunnel is up with, null while it is down. */
    public synchronized Config getConfig(Tunnel tunnel) {
        return running.get(tunnel);
    }

    @Override
    public Statistics getStatistics(Tunnel tunnel) {
        // Always a new, empty Statistics, where the real backend reads each peer's traffic counts
        // from the running tunnel.
        return new Statistics();
    }

    @Override
    public String getVersion() {
        // A fixed string, where the real backend reports the WireGuard library's version.
        return "stand-in";
    }

    @Override
    public boolean isAlwaysOn() {
        return false;
    }

    @Override
    public boolean isLockdownEnabled() {
        return false;
    }

    /** As the real one: going up needs consent and a config; a tunnel up with another config goes down first. */
    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State current = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) {
            state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.DOWN) {
            if (running.remove(tunnel) != null) {
                tunnel.onStateChange(Tunnel.State.DOWN);
            }
            return Tunnel.State.DOWN;
        }
        if (current == Tunnel.State.UP && running.get(tunnel) == config) {
            return current;
        }
        if (VpnService.prepare(context) != null) {
            throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
        }
        if (config == null) {
            throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
        }
        if (running.remove(tunnel) != null) {
            tunnel.onStateChange(Tunnel.State.DOWN);
        }
        running.put(tunnel, config);
        tunnel.onStateChange(Tunnel.State.UP);
        return Tunnel.State.UP;
    }
}
