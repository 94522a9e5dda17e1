package app.vpn.support;

/** Stand-in for the Play in-app update factory's cached component, filled by MainActivity. */
public final class UpdateManagerFactory {
    public static UpdateComponent instance;

    private UpdateManagerFactory() {
    }
}
