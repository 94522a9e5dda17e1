/*
 * Static wrappers over ContextCompat, so callers start services and read permissions, drawables
 * and colours in one place.
 */
package app.vpn.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Starts the app's services and reads permissions, drawables and colours through ContextCompat. */
public final class ServiceHelper {
    private ServiceHelper() {
    }

    /** The services go foreground as soon as they are created, so they are started as foreground services. */
    public static void startService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * ContextCompat uses startForegroundService on Android 8.0 and later and plain startService
     * before that. A service started this way must call startForeground soon afterwards, or the
     * system stops it.
     */
    public static void startForegroundService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static final class Drawables {
        private Drawables() {
        }

        public static Drawable getDrawable(Context context, int id) {
            return ContextCompat.getDrawable(context, id);
        }
    }

    public static final class Colors {
        private Colors() {
        }

        public static int getColor(Context context, int id) {
            return ContextCompat.getColor(context, id);
        }
    }
}
