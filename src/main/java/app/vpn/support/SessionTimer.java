/*
 * Keeps the connected notification's running time up to date from the main thread.
 */
package app.vpn.support;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;

import io.torderex.vpn.TordeRexService;

/** Shows the session's length in the connected notification, once a second while CONNECTED; handler is null until started. */
public final class SessionTimer {
    public final TordeRexService service;
    public Handler handler;
    /**
     * Each tick posts itself again a second later only while connected, so the chain ends by
     * itself once the state changes.
     */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Any other state has its own notification.
            if (!service.stateStore.isConnected()) {
                return;
            }
            // With no stored connect time, the start is taken as now and the notification shows
            // 00:00.
            long since = service.settings.prefs.getLong(Constants.LAST_CONNECT_TIME_KEY, SystemClock.elapsedRealtime());
            // For a connect 125000 ms ago this gives 125 seconds, shown as 02:05.
            service.notifications.update(ConnectionState.CONNECTED,
                    DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - since) / 1000));
            handler.postDelayed(this, 1000);
        }
    };

    public SessionTimer(TordeRexService service) {
        this.service = service;
    }

    /** Starts ticking now, replacing a pending tick. */
    public void start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Removing first keeps a single chain; two chains would each post every second.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }
}
