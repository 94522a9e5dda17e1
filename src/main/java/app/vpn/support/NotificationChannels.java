/*
 * build maps a connection state to a channel, a title, an icon and, when connected, pause and
 * disconnect actions aimed at the service; update posts the result under the id for that state.
 * The notification is ongoing and alerts only once, so reposting it with a new second line changes
 * the text without a new sound or alert. Tapping it opens the main screen.
 */
package app.vpn.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import io.torderex.R;
import io.torderex.ui.MainActivity;
import io.torderex.vpn.TordeRexService;

/**
 * The services' foreground notification: one look per connection state, each on its channel. The
 * services show the disconnected one as 7890, the others as 3456; update re-posts it in place.
 */
public final class NotificationChannels {
    public final Context context;
    public final NotificationManager manager;

    public NotificationChannels(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Takes importance before name, the reverse of the NotificationChannel constructor it calls,
     * so callers must follow this order.
     */
    public static NotificationChannel create(String id, int importance, String name) {
        return new NotificationChannel(id, name, importance);
    }

    /** The notification for this state; text is its second line (progress, session time, error). */
    public Notification build(ConnectionState state, String text) {
        // PAUSE, ERROR and DISCONNECTED all share the off channel; only CONNECTED and CONNECTING
        // get channels of their own.
        String channel = state == ConnectionState.CONNECTED ? Constants.CHANNEL_VPN_ON
                : state == ConnectionState.CONNECTING ? Constants.CHANNEL_VPN_CONNECTING : Constants.CHANNEL_VPN_OFF;
        int title = state == ConnectionState.CONNECTED ? R.string.vpn_is_on
                : state == ConnectionState.CONNECTING ? R.string.vpn_connecting
                : state == ConnectionState.PAUSE ? R.string.vpn_paused
                : state == ConnectionState.ERROR ? R.string.state_error : R.string.vpn_is_off;
        int icon = state == ConnectionState.CONNECTED ? R.drawable.vpn_on
                : state == ConnectionState.ERROR ? R.drawable.vpn_error : R.drawable.vpn_off;
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification, which is outside
        // any activity's task.
        Intent open = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on current Android targets; request code 0
        // is enough because this is the only activity intent built here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(title))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // The service's pause and disconnect.
        if (state == ConnectionState.CONNECTED) {
            builder.addAction(0, context.getString(R.string.notification_pause), serviceAction("v3"));
            builder.addAction(0, context.getString(R.string.notification_disconnect), serviceAction("v2"));
        }
        return builder.build();
    }

    public Notification buildNotification(ConnectionState state, String text) {
        return build(state, text);
    }

    /** Re-posts the state's notification under its id. */
    public void update(ConnectionState state, String text) {
        // Posting under an existing id replaces that notification in place. A change between
        // DISCONNECTED and any other state switches to the other id, so each id is replaced only
        // by notifications of its own kind.
        manager.notify(state == ConnectionState.DISCONNECTED ? 7890 : 3456, build(state, text));
    }

    private PendingIntent serviceAction(String action) {
        Intent intent = new Intent(context, TordeRexService.class).setAction(action);
        // The action's hashCode serves as the request code, so "v3" and "v2" get separate
        // PendingIntents, and both are immutable.
        return PendingIntent.getService(context, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
