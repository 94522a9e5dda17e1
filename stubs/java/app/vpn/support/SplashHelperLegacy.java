package app.vpn.support;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

/** Thin stand-in: the splash screen install before API 31; hands on to SplashScreen.installSplashScreen, which picks its implementation. */
public class SplashHelperLegacy {
    public final Activity activity;

    public SplashHelperLegacy(Activity activity) {
        this.activity = activity;
    }

    public final void install() {
        SplashScreen.installSplashScreen(activity);
    }
}
