/*
 * A plain record whose location and address fields are final and set in the constructor, while the
 * rest start at 0, false or null and are assigned later by other code.
 */
package app.vpn.support;

/** A VPN server: a row of the servers table, and an entry of the backend's server list. */
public final class LocationItem {
    public int id;
    public final String iso;
    public final String country;
    public final String city;
    public final String host;
    public final String ip;
    public final int load;
    /** The server list's premium flag. */
    public final boolean nearly;
    public final boolean free;
    public int status;
    public int weight;
    public int accessibility;
    /**
     * pingLabel shows this only when it is above 0, so 0 (never set) and -1 (no answer from
     * PingUtils) both show as blank.
     */
    public int ping;
    /**
     * When true, LocationsHeaderAdapter lists this location in the favourites strip above the
     * country list.
     */
    public boolean favourite;
    public String params;

    public LocationItem(String iso, String country, String city, String host, String ip, int load, boolean nearly, boolean free) {
        this.iso = iso;
        this.country = country;
        this.city = city;
        this.host = host;
        this.ip = ip;
        this.load = load;
        this.nearly = nearly;
        this.free = free;
    }
}
