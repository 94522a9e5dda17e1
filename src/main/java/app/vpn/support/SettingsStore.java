package app.vpn.support;

/** The store that settings are read from; a SettingBase names the one it belongs to. */
public final class SettingsStore {
}
