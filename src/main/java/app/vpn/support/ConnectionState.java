/*
 * The VPN connection states, from off through connecting to error.
 */
package app.vpn.support;

/** The VPN connection state. The screens switch on the ordinal, so the order is fixed. */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    PAUSE,
    ERROR
}
