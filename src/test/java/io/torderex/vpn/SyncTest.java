package io.torderex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.vpn.support.AppPreferences;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.LocationItem;
import io.torderex.R;
import io.torderex.TordeRexEvents;
import io.torderex.TordeRexWorker;
import io.torderex.stub.StubServer;
import io.torderex.ui.MainActivity;

/** J2 and J3 against the stand-in backend: start-up sync "c1", re-registration, host rotation, IP lookup, periodic and boot refresh. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;

    @Before
    public void setUp() {
        StubServer.start();
        prefs = new AppPreferences(app);
    }

    @After
    public void tearDown() {
        StubServer.fail();
    }

    @Test
    public void freshInstallRegistersStoresPingedServersAndChoosesOne() throws Exception {
        TordeRexService service = start("c1");
        await(() -> rows(service).size() == 5);
        assertTrue(StubServer.knows(prefs.getClientId()));
        assertFalse(prefs.getRequestToken().isEmpty());
        assertFalse(prefs.prefs.getString(Constants.KEY_PUSH_TOKEN, "").isEmpty());
        List<String> hosts = new ArrayList<>();
        for (LocationItem row : rows(service)) {
            assertTrue(row.ping > 0);
            hosts.add(row.host);
        }
        assertTrue(hosts.contains(prefs.getServer()));
        await(() -> "127.0.0.1".equals(service.stateStore.ip));
    }

    @Test
    public void statusAskingToReregisterRegistersAgain() throws Exception {
        prefs.prefs.edit().putString(Constants.KEY_ACCOUNT_ID, "forgotten").putString(Constants.KEY_ACCOUNT_TOKEN, "old").commit();
        start("c1");
        await(() -> StubServer.knows(prefs.getClientId()));
        assertNotEquals("old", prefs.getRequestToken());
        assertEquals("Free access", prefs.prefs.getString(Constants.KEY_MESSAGE, ""));
    }

    @Test
    public void failingBackendRotatesHostsUntilTheBudgetIsSpentThenShowsSnackbar() throws Exception {
        StubServer.fail("/api/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int first = registrations(0);
        int second = registrations(1);
        TordeRexService service = start("c1");
        await(() -> activity.findViewById(R.id.snackbar_text) != null);
        // Seven tries, alternating, the first on the second host.
        assertEquals(3, registrations(0) - first);
        assertEquals(4, registrations(1) - second);
        assertEquals(0, service.serverRetries);
        assertEquals(activity.getString(R.string.serverError), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(7, registrations(0) - first + registrations(1) - second);
    }

    @Test
    public void ipLookupFallsBackToTheOtherServiceAndClearsAfterFiveFailures() throws Exception {
        TordeRexService service = Robolectric.buildService(TordeRexService.class).create().get();
        int plain = StubServer.hits("/ip/");
        int info = StubServer.hits("/ipinfo/");
        StubServer.fail("/ip/");
        service.fetchPlainIp();
        await(() -> "127.0.0.1".equals(service.stateStore.ip));
        assertEquals(5, service.connectRetries);
        StubServer.fail("/ip/", "/ipinfo/");
        service.fetchPlainIp();
        await(() -> service.stateStore.ip.isEmpty());
        assertEquals(plain + 4, StubServer.hits("/ip/"));
        assertEquals(info + 3, StubServer.hits("/ipinfo/"));
    }

    @Test
    public void workerAndReceiverRefreshTheStatusAtMostOncePer3Minutes() throws Exception {
        prefs.prefs.edit().putString(Constants.KEY_ACCOUNT_ID, "periodic").putString(Constants.KEY_ACCOUNT_TOKEN, "t").commit();
        shadowOf(app).clearStartedServices();
        new TordeRexWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null)).doWork();
        Intent periodic = shadowOf(app).getNextStartedService();
        assertEquals("a1", periodic.getAction());
        int status = StubServer.hits("/api/status");
        ServiceController<TordeRexService> service = Robolectric.buildService(TordeRexService.class, periodic).create().startCommand(0, 1);
        await(() -> StubServer.hits("/api/status") == status + 1);

        shadowOf(app).clearStartedServices();
        new TordeRexEvents().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = shadowOf(app).getNextStartedService();
        assertEquals("a2", boot.getAction());
        service.withIntent(boot).startCommand(0, 2);
        for (int i = 0; i < 20; i++) {
            await(() -> true);
            Thread.sleep(20);
        }
        assertEquals(status + 1, StubServer.hits("/api/status"));

        long last = prefs.prefs.getLong(Constants.KEY_LAST_REFRESH, 0);
        prefs.prefs.edit().putLong(Constants.KEY_LAST_REFRESH, last - 3 * 60 * 1000L).commit();
        service.withIntent(boot).startCommand(0, 3);
        await(() -> StubServer.hits("/api/status") == status + 2);
    }

    @Test
    public void autoConnectConnectsOnlyWhenTurnedOn() throws Exception {
        prefs.prefs.edit().putString(Constants.KEY_SERVER_LIST, "stored").commit();
        TordeRexService service = Robolectric.buildService(TordeRexService.class).create().get();
        service.startAutoConnect();
        Thread.sleep(300);
        assertEquals(ConnectionState.DISCONNECTED, service.stateStore.state);
        prefs.prefs.edit().putBoolean(Constants.KEY_AUTO_CONNECT, true).commit();
        service.startAutoConnect();
        await(() -> service.stateStore.state != ConnectionState.DISCONNECTED);
    }

    private TordeRexService start(String action) {
        Intent intent = new Intent(app, TordeRexService.class).setAction(action);
        return Robolectric.buildService(TordeRexService.class, intent).create().startCommand(0, 1).get();
    }

    /** Register calls that reached the API URL Constants.API_URLS[index]. */
    private static int registrations(int index) {
        return StubServer.hits(Constants.API_URLS[index].replace("http://", "") + "register");
    }

    @SuppressWarnings("unchecked")
    private static List<LocationItem> rows(TordeRexService service) {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> (List<LocationItem>) service.db.serverDao().getAll()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper and the network run (callbacks come on the main looper) until done, for at most 30 s of looper time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
