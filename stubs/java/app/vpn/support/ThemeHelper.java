package app.vpn.support;

import androidx.appcompat.app.AppCompatDelegate;

/** Thin stand-in: the app's name for AppCompatDelegate.setDefaultNightMode. */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
