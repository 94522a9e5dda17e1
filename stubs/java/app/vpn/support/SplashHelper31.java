package app.vpn.support;

import android.app.Activity;

/** Thin stand-in: the splash screen install from API 31; hands on to SplashScreen.installSplashScreen like SplashHelperLegacy. */
public final class SplashHelper31 extends SplashHelperLegacy {
    public SplashHelper31(Activity activity) {
        super(activity);
    }
}
