/*
 * Runs a VPN service that keeps one worker thread alive and puts itself in the foreground. It
 * shows a notification chosen by the start intent's action. onCreate builds the notifier, which
 * onStartCommand later uses.
 */
package io.torderex.vpn;

import android.app.Notification;
import android.content.Intent;
import android.net.VpnService;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.vpn.support.AppPreferences;
import app.vpn.support.ConnectionState;
import app.vpn.support.NotificationChannels;
import app.vpn.support.ServiceWorker;

public class WgUltraService extends VpnService {
    public static final int ZERO_VALUE;
    public NotificationChannels notifier;
    public AppPreferences serviceSettings;
    public FirebaseAnalytics analytics;
    /**
     * The same Runnable is handed to every replacement thread, so its state carries across
     * restarts.
     */
    public final ServiceWorker worker = new ServiceWorker(11, this);
    public Thread workerThread;

    static {
        ZERO_VALUE = 0;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Thread thread = this.workerThread;
        if (thread != null) {
            // A live thread is left running. A dead one is replaced, so each start command leaves
            // exactly one running worker.
            if (!thread.isAlive()) {
                this.workerThread.interrupt();
                startWorkerThread();
            }
        } else {
            startWorkerThread();
        }
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Notification notification;
            int notificationId;
            // "v1" shows CONNECTING under id 3456 and "v2" shows DISCONNECTED under id 7890. Any
            // other action returns without calling startForeground.
            if (!action.equals("v1")) {
                if (!action.equals("v2")) {
                    return START_STICKY;
                }
                notification = notifier.buildNotification(ConnectionState.DISCONNECTED, "");
                notificationId = 7890;
            } else {
                notification = notifier.buildNotification(ConnectionState.CONNECTING, "");
                notificationId = 3456;
            }
            startForeground(notificationId, notification);
        }
        // START_STICKY lets the system recreate the service with a null intent, which the check
        // above tolerates.
        return START_STICKY;
    }

    public final void startWorkerThread() {
        this.workerThread = new Thread(this.worker);
        this.workerThread.setPriority(Thread.MAX_PRIORITY);
        this.workerThread.start();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // This uses the same id as the "v1" path, so a later "v1" start replaces this notification
        // instead of adding a second one.
        this.startForeground(3456, (notifier = new NotificationChannels(this))
                .buildNotification(ConnectionState.DISCONNECTED, ""));
        serviceSettings = new AppPreferences(this);
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
