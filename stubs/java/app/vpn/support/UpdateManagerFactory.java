package app.vpn.support;

/** Stand-in for the Play in-app update factory's cached component (no Play Store here); MainActivity fills it once. */
public final class UpdateManagerFactory {
    public static UpdateComponent instance;

    private UpdateManagerFactory() {
    }
}
