package io.torderex;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.room.MultiInstanceInvalidationService;
import androidx.work.a;

import app.vpn.support.ConnectionState2;
import app.vpn.support.Constants;
import app.vpn.support.NotificationChannels;
import app.vpn.support.NotificationHelper;
import app.vpn.support.PeriodicSyncRequest;
import app.vpn.support.WorkEnqueuer;
import app.vpn.support.gd1;
import io.torderex.data.db.AppDB;
import app.vpn.support.wn0;
import app.vpn.support.y51;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Holds the process-wide state store and database that other components read through instance.
 */
public class TordeRexApp extends Application {

    public static TordeRexApp instance;

    public ConnectionState2 vpnStateStore;

    public AppDB database;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set first, because TordeRexTileService reads instance.vpnStateStore in a field
        // initializer.
        instance = this;

        createDatabase();
        // Notification channels exist only from API 26 (O), so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationHelper helper = new NotificationHelper(this);
            helper.manager.createNotificationChannel(
                    NotificationChannels.create(Constants.CHANNEL_VPN_ON, NotificationManager.IMPORTANCE_DEFAULT, getString(R.string.vpn_is_on)));
            helper.manager.createNotificationChannel(
                    NotificationChannels.create(Constants.CHANNEL_VPN_CONNECTING, NotificationManager.IMPORTANCE_HIGH, getString(R.string.vpn_connecting)));
            // -1000 is IMPORTANCE_UNSPECIFIED. If creating the channel with it throws, the channel
            // is created at importance 1 (IMPORTANCE_MIN), so the off channel always exists on O
            // and above.
            try {
                helper.manager.createNotificationChannel(
                        NotificationChannels.create(Constants.CHANNEL_VPN_OFF, -1000, getString(R.string.vpn_is_off)));
            } catch (final Exception exc) {
                helper.manager.createNotificationChannel(
                        NotificationChannels.create(Constants.CHANNEL_VPN_OFF, 1, getString(R.string.vpn_is_off)));
            }
        }

        // Must be assigned here, because the tile service takes this object from instance and
        // attaches its listener to it.
        vpnStateStore = new ConnectionState2();
        final PeriodicSyncRequest syncRequest = (PeriodicSyncRequest) new PeriodicSyncRequest.Builder(TimeUnit.MINUTES).build();

        y51 workManager;
        try {
            workManager = y51.b(this);
        } catch (Throwable e) {
            // Not initialized yet: initialize with a default configuration and retry.
            a.a_2 configBuilder = new a.a_2();
            y51.c(this, new a(configBuilder));
            workManager = y51.b(this);
        }
        // Enqueued under Constants.WORK_NAME on every process start. The request's time unit is
        // minutes.
        new WorkEnqueuer(workManager, Constants.WORK_NAME, 2, Collections.singletonList(syncRequest)).enqueue();
    }

    private void createDatabase() {
        // The database is opened under the name "database"; every later open must use the same
        // name to reach the same data.
        wn0.a build = gd1.g(this, AppDB.class, "database");
        // Intent for the multi-instance invalidation service, if the builder asks for it
        build.l = build.c != null ? new Intent(build.a, MultiInstanceInvalidationService.class) : null;
        database = (AppDB) build.b();
    }
}
