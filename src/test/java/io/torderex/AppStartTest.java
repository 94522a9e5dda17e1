package io.torderex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.vpn.support.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** J1: TordeRexApp.onCreate as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startMakesChannelsStoreDatabaseAndPeriodicWork() throws Exception {
        TordeRexApp app = TordeRexApp.instance;
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (String channel : new String[]{Constants.CHANNEL_VPN_ON, Constants.CHANNEL_VPN_CONNECTING, Constants.CHANNEL_VPN_OFF}) {
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        assertNotNull(app.vpnStateStore);
        assertNotNull(app.database);

        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(Constants.WORK_NAME).get(5, TimeUnit.SECONDS);
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(TordeRexWorker.class.getName()));
    }
}
