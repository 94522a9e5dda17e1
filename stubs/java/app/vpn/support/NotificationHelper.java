package app.vpn.support;

import android.app.NotificationManager;
import android.content.Context;

/** Thin stand-in: androidx.core's NotificationManagerCompat, whose system NotificationManager the app reads as manager. */
public final class NotificationHelper {
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
