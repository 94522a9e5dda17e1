/*
 * Holds the connection state and the public IP and pushes each change to the registered callbacks.
 * setState notifies the tile and then the main screen, and setIp notifies the IP listener. Every
 * predicate derives from the single state field, so they always agree with it.
 */
package app.vpn.support;

/**
 * The process-wide VPN state store (TordeRexApp.vpnStateStore): the connection state, the public
 * IP, and the callbacks of the screens that show them.
 */
public final class VpnStateStore {
    /**
     * volatile, so a state or IP written on a service thread is seen at once by readers on other
     * threads.
     */
    public volatile ConnectionState state = ConnectionState.DISCONNECTED;
    public volatile String ip = "";
    /** The quick-settings tile's listener. */
    public StateListener listener;
    /** The main screen's listener. */
    public StateListener stateHandler;
    /** Told each new public IP. */
    public IpListener statusCallback;
    /** The main screen, told of the chosen server. */
    public LocationListener locationListener;
    /** The main screen, told when the backend can't be reached. */
    public ErrorListener errorListener;

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /** Connecting or connected: the connect button disconnects. */
    public boolean isRunning() {
        return state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED;
    }

    /** Connecting or connected: the public IP is the tunnel's, so it is not looked up. */
    public boolean isActive() {
        return isRunning();
    }

    /** Connecting, connected or paused: auto-connect leaves it alone. */
    public boolean isBusy() {
        return isRunning() || state == ConnectionState.PAUSE;
    }

    public void setState(ConnectionState newState) {
        // The write comes before the notifications, so a listener that reads state sees the new
        // value.
        state = newState;
        // The listeners are copied to locals, so one cleared between the null check and the call
        // is not dereferenced. Callbacks run on the caller's thread.
        StateListener tile = listener, screen = stateHandler;
        if (tile != null) tile.onStateChanged(newState);
        if (screen != null) screen.onStateChanged(newState);
    }

    public void setIp(String newIp) {
        ip = newIp;
        IpListener callback = statusCallback;
        if (callback != null) callback.onIpChanged(newIp);
    }

    public interface StateListener {
        void onStateChanged(ConnectionState state);
    }

    public interface IpListener {
        void onIpChanged(String ip);
    }

    /** Declares no methods: the service casts it to MainLocationListener. */
    public interface LocationListener {
    }

    /** Declares no methods: the service casts it to MainLocationListener. */
    public interface ErrorListener {
    }
}
