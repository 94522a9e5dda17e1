/*
 * A single static probe: it resolves the host, then times one reachability check, and returns -1
 * on every failure path.
 */
package app.vpn.support;

import java.io.IOException;
import java.net.InetAddress;

/** Measures the round trip to a host, to tell whether the network works and rank the servers. */
public final class PingUtils {
    private static final int TIMEOUT_MS = 2000;

    private PingUtils() {
    }

    /** The round trip to host in ms, at least 1 (loopback can take under 1 ms); -1 without an answer or a network. */
    public static int ping(String host, boolean networkOk) {
        if (!networkOk) {
            return -1;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            // Timing starts after the name is resolved, so DNS lookup time isn't counted in the
            // result.
            long start = System.nanoTime();
            // isReachable tries an ICMP echo when permitted and otherwise a TCP connection to port
            // 7, waiting up to TIMEOUT_MS.
            if (!address.isReachable(TIMEOUT_MS)) {
                return -1;
            }
            return (int) Math.max(1, (System.nanoTime() - start) / 1_000_000);
        } catch (IOException e) {
            return -1;
        }
    }
}
