/*
 * Row holder for exclude_ips; the DAO's adapters read and set its fields directly.
 */
package app.vpn.support;

/** A row of exclude_ips: an IP address kept out of the tunnel. */
public final class ExcludeIp {
    /**
     * id starts at 0 and is changed directly; the row read back from the table holds its own.
     */
    public int id;
    public final String ip;

    public ExcludeIp(String ip) { this.ip = ip; }
}
