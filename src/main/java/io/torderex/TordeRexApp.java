/*
 * Per-process startup. It publishes the static instance, opens the Room database, registers three
 * notification channels on Android O and above, creates the shared VpnStateStore, and schedules a
 * periodic worker. Other components read instance.database and instance.vpnStateStore, so they
 * depend on onCreate having run. The worker is enqueued under one unique name with KEEP, so
 * repeated launches do not stack copies of it.
 */
package io.torderex;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;
import androidx.room.MultiInstanceInvalidationService;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.vpn.support.Constants;
import app.vpn.support.NotificationChannels;
import app.vpn.support.VpnStateStore;
import io.torderex.data.db.AppDB;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class TordeRexApp extends Application {

    /**
     * Static handle to the running application. It is null until onCreate assigns it.
     */
    public static TordeRexApp instance;

    /**
     * Shared connection state. The tile service reads it and installs its listener on it.
     */
    public VpnStateStore vpnStateStore;

    public AppDB database;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set first, because TordeRexTileService reads instance.vpnStateStore in a field
        // initializer.
        instance = this;

        createDatabase();
        // Notification channels exist only from API 26 onward, so on older versions this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            manager.createNotificationChannel(
                    NotificationChannels.create(Constants.CHANNEL_VPN_ON, NotificationManager.IMPORTANCE_DEFAULT, getString(R.string.vpn_is_on)));
            manager.createNotificationChannel(
                    NotificationChannels.create(Constants.CHANNEL_VPN_CONNECTING, NotificationManager.IMPORTANCE_HIGH, getString(R.string.vpn_connecting)));
            // If creating the channel with IMPORTANCE_UNSPECIFIED throws, the channel
            // is created at importance 1 (IMPORTANCE_MIN), so the off channel always exists on O
            // and above.
            try {
                manager.createNotificationChannel(
                        NotificationChannels.create(Constants.CHANNEL_VPN_OFF, NotificationManager.IMPORTANCE_UNSPECIFIED, getString(R.string.vpn_is_off)));
            } catch (final Exception exc) {
                manager.createNotificationChannel(
                        NotificationChannels.create(Constants.CHANNEL_VPN_OFF, NotificationManager.IMPORTANCE_MIN, getString(R.string.vpn_is_off)));
            }
        }

        // Until this line runs, instance.vpnStateStore is still null even though instance is
        // already set.
        vpnStateStore = new VpnStateStore();
        // 15 minutes is the repeat interval, which is also the smallest period WorkManager allows
        // for periodic work.
        final PeriodicWorkRequest syncRequest = new PeriodicWorkRequest.Builder(TordeRexWorker.class, 15, TimeUnit.MINUTES).build();

        WorkManager workManager;
        try {
            workManager = WorkManager.getInstance(this);
        } catch (Throwable e) {
            // Not initialized yet: initialize with a default configuration and retry.
            Configuration.Builder configBuilder = new Configuration.Builder();
            WorkManager.initialize(this, configBuilder.build());
            workManager = WorkManager.getInstance(this);
        }
        // KEEP leaves an existing schedule under WORK_NAME in place, so each app start neither
        // duplicates nor restarts the period.
        workManager.enqueueUniquePeriodicWork(Constants.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, syncRequest);
    }

    private void createDatabase() {
        // "database" is the file name. Changing it would open a separate, empty database file.
        RoomDatabase.Builder<AppDB> build = Room.databaseBuilder(this, AppDB.class, "database");
        // Intent for the multi-instance invalidation service, if the builder asks for it
        build.enableMultiInstanceInvalidation();
        // Room returns its implementation of AppDB, which is AppDB_Impl.
        database = build.build();
    }
}
