/*
 * Runs TordeRexService under Robolectric against StubServer, sending it action strings as start
 * intents. It checks what lands in the preferences, the database, VpnStateStore, the WireGuard
 * tunnel and the notifications. Actions c1, a1 and a2 drive registration, server sync and refresh,
 * while v1 to v4 connect, disconnect, pause and reconnect. StubServer counts hits per path and can
 * be made to fail chosen paths, which is how retries are counted. The service does its work
 * asynchronously, so most results are awaited rather than read right after a send.
 */
package io.torderex.vpn;

import static app.vpn.support.ConnectionState.*;
import static app.vpn.support.Constants.*;
import static io.torderex.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.service.quicksettings.Tile;
import androidx.work.Data;
import androidx.work.WorkerParameters;
import app.vpn.support.*;
import com.wireguard.config.*;
import io.torderex.*;
import io.torderex.data.models.ExcludeApp;
import io.torderex.stub.StubServer;
import io.torderex.ui.MainActivity;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/** TordeRexService against the stand-in server: sync and refresh; connect, disconnect, pause, reconnect, tile, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * The selected server in the connect and tile tests; after the first connect, its config is
     * cached under this host.
     */
    private static final String HOST = "127.0.0.2";
    private final TordeRexApp app = TordeRexApp.instance;
    private final AppPreferences settings = new AppPreferences(app);
    private final SharedPreferences prefs = settings.prefs;
    private final VpnStateStore store = app.vpnStateStore;
    private ServiceController<TordeRexService> controller;
    private TordeRexService service;

    @Before
    public void setUp() {
        StubServer.start();
        // A null prepare result means VPN consent is already granted, so connects go ahead without
        // the consent screen.
        ShadowVpnService.setPrepareResult(null);
        // Only create() runs here; each test then starts commands through send().
        controller = Robolectric.buildService(TordeRexService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        StubServer.fail();
    }

    @Test
    public void freshInstallRegistersStoresServersAndChoosesOne() {
        send("c1");
        // Five server rows arrive from the server list.
        await(() -> rows().size() == 5);
        assertTrue(StubServer.knows(settings.getClientId()));
        assertFalse(settings.getRequestToken().isEmpty());
        assertFalse(prefs.getString(KEY_PUSH_TOKEN, "").isEmpty());
        List<String> hosts = new ArrayList<>();
        for (LocationItem row : rows()) {
            // Every stored row has been pinged, so no row's ping is left at 0.
            assertTrue(row.ping > 0);
            hosts.add(row.host);
        }
        assertTrue(hosts.contains(settings.getServer()));
        // The store's public IP is filled in once the IP lookup answers.
        await(() -> "127.0.0.1".equals(store.ip));
    }

    @Test
    public void statusAskingToReregisterRegistersAgain() {
        // The status reply asks for registration for an account the server does not know. A new
        // client id and token then replace these values.
        prefs.edit().putString(KEY_ACCOUNT_ID, "forgotten").putString(KEY_ACCOUNT_TOKEN, "old").commit();
        send("c1");
        await(() -> StubServer.knows(settings.getClientId()));
        assertNotEquals("old", settings.getRequestToken());
        // The message from the status reply is stored in the preferences.
        assertEquals("Free access", prefs.getString(KEY_MESSAGE, ""));
    }

    @Test
    public void failingBackendRotatesHostsWithinBudgetThenShowsSnackbar() {
        // Every /api/ path fails from this point on.
        StubServer.fail("/api/");
        // A started MainActivity is needed to show the snackbar the service raises once the
        // retries run out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int first = registrations(0), second = registrations(1);
        send("c1");
        await(() -> activity.findViewById(R.id.snackbar_text) != null);
        // Seven tries, alternating, the first on the second host.
        assertEquals(3, registrations(0) - first);
        // Tries 1, 3, 5 and 7 go to host 1 and tries 2, 4 and 6 go to host 0, giving counts of 4
        // and 3.
        assertEquals(4, registrations(1) - second);
        // The retry counter is back at 0 once the budget is spent.
        assertEquals(0, service.serverRetries);
        assertEquals(activity.getString(R.string.serverError), text(activity, R.id.snackbar_text));
        // A further minute brings no new tries, so the total stays at 7.
        idle(60_000);
        assertEquals(7, registrations(0) - first + registrations(1) - second);
    }

    @Test
    public void ipLookupFallsBackThenClearsAfterFiveFailures() {
        // The counters are read before the first lookup, so the +4 and +3 below cover both
        // lookups.
        int plain = StubServer.hits("/ip/"), info = StubServer.hits("/ipinfo/");
        StubServer.fail("/ip/");
        // With /ip/ failing, the lookup falls back to /ipinfo/, which answers 127.0.0.1.
        // connectRetries stands at 5 afterwards.
        service.fetchPlainIp();
        await(() -> "127.0.0.1".equals(store.ip));
        assertEquals(5, service.connectRetries);
        // With both paths failing, the lookup gives up and clears the IP.
        StubServer.fail("/ip/", "/ipinfo/");
        service.fetchPlainIp();
        await(() -> store.ip.isEmpty());
        assertEquals(plain + 4, StubServer.hits("/ip/"));
        assertEquals(info + 3, StubServer.hits("/ipinfo/"));
    }

    @Test
    public void workerAndReceiverRefreshAtMostOncePer3Minutes() {
        // An account is stored so the refresh has one to report; actions() then drops any earlier
        // actions.
        prefs.edit().putString(KEY_ACCOUNT_ID, "periodic").putString(KEY_ACCOUNT_TOKEN, "t").commit();
        actions();
        // The worker's doWork results in the single action a1.
        new TordeRexWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, null, null, null, null, null)).doWork();
        assertEquals(List.of("a1"), actions());
        int status = StubServer.hits("/api/status");
        // Sent to the service, a1 makes one status request and stores KEY_LAST_REFRESH.
        send("a1");
        await(() -> StubServer.hits("/api/status") == status + 1);
        long last = prefs.getLong(KEY_LAST_REFRESH, 0);

        // The boot broadcast leads to action a2.
        new TordeRexEvents().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(List.of("a2"), actions());
        // Within 3 minutes: the refresh returns before it stores its time or sends anything.
        send("a2");
        assertEquals(last, prefs.getLong(KEY_LAST_REFRESH, 0));
        // Moving the stored time back 3 × 60 × 1000 = 180,000 ms puts the last refresh outside the
        // window, so the next a2 sends a status request.
        prefs.edit().putLong(KEY_LAST_REFRESH, last - 3 * 60 * 1000L).commit();
        send("a2");
        await(() -> StubServer.hits("/api/status") == status + 2);
    }

    @Test
    public void autoConnectConnectsOnlyWhenTurnedOn() {
        // A non-empty server list is stored so that only the auto-connect setting decides the
        // outcome.
        prefs.edit().putString(KEY_SERVER_LIST, "stored").commit();
        // With auto-connect off, the task leaves the state at DISCONNECTED.
        new BackgroundTask(8, service).run();
        assertEquals(DISCONNECTED, store.state);
        prefs.edit().putBoolean(KEY_AUTO_CONNECT, true).commit();
        service.startAutoConnect();
        await(() -> store.state != DISCONNECTED);
    }

    @Test
    public void connectDisconnectPauseAndReconnect() throws Exception {
        prefs.edit().putString(KEY_SERVER, HOST).commit();
        // With consent already granted, v1 fetches the config for HOST and brings the tunnel up.
        send("v1");
        awaitConnected();
        Config config = tunnel();
        // The config the server sent is cached per host. The tunnel's peer key and interface
        // address must match it.
        JSONObject served = new JSONObject(settings.getCachedConfig(HOST));
        Peer peer = config.getPeers().get(0);
        assertEquals(served.getString(JSON_PUBLIC_KEY), peer.getPublicKey().toBase64());
        assertEquals(HOST + ":51820", peer.getEndpoint().get().toString());
        // Without split tunnelling, the peer takes all IPv4 traffic.
        assertEquals("[0.0.0.0/0]", peer.getAllowedIps().toString());
        assertEquals(served.getString(JSON_IP), config.getInterface().getAddresses().iterator().next().toString());
        // The interface uses the private key stored in the preferences.
        assertEquals(prefs.getString(KEY_PRIVATE_KEY, ""), config.getInterface().getKeyPair().getPrivateKey().toBase64());
        assertEquals(2, config.getInterface().getDnsServers().size());
        assertTrue(prefs.getLong(KEY_CONNECTED_AT, 0) > 0);
        // While connected, notification 3456 sits on the VPN-on channel.
        assertNotification(3456, CHANNEL_VPN_ON, R.string.vpn_is_on);
        idle(1000);
        // After a second, the notification text is an mm:ss duration such as 00:01.
        assertTrue(notificationText().matches("\\d\\d:\\d\\d"));

        send("v2");
        await(() -> tunnel() == null);
        assertEquals(DISCONNECTED, store.state);
        // Disconnecting posts a separate notification, 7890, on the VPN-off channel.
        assertNotification(7890, CHANNEL_VPN_OFF, R.string.vpn_is_off);

        // The cached config connects again without another request.
        int requests = StubServer.hits("/config");
        send("v1");
        awaitConnected();
        assertEquals(requests, StubServer.hits("/config"));

        send("v3");
        await(() -> tunnel() == null);
        // Pause keeps id 3456 but moves it to the VPN-off channel with the paused title.
        assertEquals(PAUSE, store.state);
        assertNotification(3456, CHANNEL_VPN_OFF, R.string.vpn_paused);

        send("v4");
        // v4 sets CONNECTING at once. A second later the tunnel is still down, and it only comes
        // up after that.
        assertEquals(CONNECTING, store.state);
        idle(1000);
        assertNull(tunnel());
        awaitConnected();
    }

    @Test
    public void connectWithoutConsentOrServerOrWithBadConfig() {
        // A non-null prepare result means consent is missing. The service then starts an activity
        // with EXTRA_CONNECT set and stays in CONNECTING.
        ShadowVpnService.setPrepareResult(new Intent());
        send("v1");
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra(EXTRA_CONNECT, false));
        assertEquals(CONNECTING, store.state);

        ShadowVpnService.setPrepareResult(null);
        // With consent but no chosen server, the connect ends in ERROR.
        send("v1");
        assertEquals(ERROR, store.state);

        // The public_key value here is not a valid key. Storing the config under KEY_CONFIG_PREFIX
        // plus the host makes the service use it without a request.
        String bad = "{\"ip\":\"10.7.0.9/32\",\"endpoint\":\"127.0.0.9:51820\",\"public_key\":\"not a key\"}";
        prefs.edit().putString(KEY_SERVER, "127.0.0.9").putString(KEY_CONFIG_PREFIX + "127.0.0.9", bad).commit();
        send("v1");
        // The tunnel task reports the error off the main thread: the state first, then the notification.
        await(() -> CHANNEL_VPN_OFF.equals(notification(3456).getChannelId()));
        assertEquals(ERROR, store.state);
        assertNotification(3456, CHANNEL_VPN_OFF, R.string.state_error);
        assertEquals(app.getString(R.string.error_generic), notificationText());
    }

    @Test
    public void splitTunnelCutsExcludedIpsAndListsAppsPerMode() throws Exception {
        prefs.edit().putBoolean(KEY_SPLIT_TUNNELING, true).commit();
        off(() -> {
            service.db.excludeIpDao().insert(new ExcludeIp("192.168.1.1"));
            service.db.excludeDao().insert(new ExcludeApp("com.example.browser"));
        });
        // The service fills both lists from database observers, so they are awaited before a
        // config is built.
        await(() -> service.localAddresses.contains("192.168.1.1") && service.excludedApps.contains("com.example.browser"));
        // A freshly generated key is enough, since only the allowed IPs and the app lists are
        // checked.
        String key = new com.wireguard.crypto.KeyPair().getPublicKey().toBase64();

        Config config = service.buildTunnelConfig("10.7.0.2/32", HOST + ":51820", key);
        List<InetNetwork> allowed = List.copyOf(config.getPeers().get(0).getAllowedIps());
        assertEquals(33, allowed.size());
        assertEquals("[0.0.0.0/1, 128.0.0.0/2, 192.0.0.0/9, 192.128.0.0/11]", allowed.subList(0, 4).toString());
        assertTrue(allowed.contains(InetNetwork.parse("192.168.1.0/32")));
        assertTrue(allowed.contains(InetNetwork.parse("192.168.1.2/31")));
        // IPv6 is not cut, so ::/0 stays whole at the end.
        assertEquals(InetNetwork.parse("::/0"), allowed.get(32));
        // In normal mode the chosen app bypasses the tunnel and no included list is set.
        assertEquals("[com.example.browser]", config.getInterface().getExcludedApplications().toString());
        assertTrue(config.getInterface().getIncludedApplications().isEmpty());
        assertEquals(2, config.getInterface().getDnsServers().size());

        prefs.edit().putBoolean(KEY_SPLIT_APPS_INVERTED, true).commit();
        Interface including = service.buildTunnelConfig("10.7.0.2/32", HOST + ":51820", key).getInterface();
        // In inverted mode the chosen app, plus the app's own package io.torderex, are the only
        // apps that are included.
        assertEquals("[com.example.browser, io.torderex]", including.getIncludedApplications().toString());
        assertTrue(including.getExcludedApplications().isEmpty());
        assertEquals(2, including.getDnsServers().size());

        // A destroyed service hears no more of the app list.
        controller.destroy();
        // The test's own observer sees the new row, a size of 2, which shows the insert was
        // delivered. The destroyed service's list still lacks the app.
        List<Integer> sizes = new ArrayList<>();
        service.db.excludeDao().getAll().observeForever(rows -> sizes.add(rows.size()));
        off(() -> service.db.excludeDao().insert(new ExcludeApp("com.example.mail")));
        await(() -> sizes.contains(2));
        idle(100);
        assertFalse(service.excludedApps.contains("com.example.mail"));
    }

    @Test
    public void tileShowsEachStateAndTogglesTheService() {
        TordeRexTileService tileService = Robolectric.buildService(TordeRexTileService.class).create().get();
        Tile tile = tileService.getQsTile();
        prefs.edit().putString(KEY_SERVER, HOST).commit();
        store.setState(CONNECTED);
        // The tile follows the store's state as soon as the state changes.
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals("Connected: " + HOST, tile.getLabel());
        actions();
        tileService.onClick();
        // A click on the active tile sends v2.
        assertEquals(List.of("v2"), actions());
        store.setState(CONNECTING);
        // While connecting, the tile is unavailable.
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getState());
        assertEquals(app.getString(R.string.vpn_connecting), tile.getLabel());
        store.setState(ERROR);
        assertEquals(app.getString(R.string.state_error), tile.getLabel());
        store.setState(PAUSE);
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals(app.getString(R.string.quickConnect), tile.getLabel());
        tileService.onClick();
        // A click on the inactive tile sends v1.
        assertEquals(List.of("v1"), actions());
    }

    private void send(String action) {
        // The action string alone selects the command; startCommand gets flags 0 and start id 1.
        controller.withIntent(new Intent().setAction(action)).startCommand(0, 1);
    }

    private Config tunnel() {
        // getConfig gives null when no tunnel is up, which the tests await after a disconnect or
        // pause.
        return service.wireguard.getConfig(service.wgTunnel);
    }

    private void assertNotification(int id, String channel, int title) {
        assertEquals(channel, notification(id).getChannelId());
        assertEquals(app.getString(title), notification(id).extras.getString(Notification.EXTRA_TITLE));
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String notificationText() {
        // Reads the ongoing connection notification, id 3456.
        return String.valueOf(notification(3456).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Connected, and the tunnel's callback has finished with the connected notification. */
    private void awaitConnected() {
        await(() -> CHANNEL_VPN_ON.equals(notification(3456).getChannelId()));
        assertTrue(store.isConnected());
    }

    /** Register calls that reached the API URL API_URLS[index]. */
    private static int registrations(int index) {
        return StubServer.hits(API_URLS[index].replace("http://", "") + "register");
    }

    private List<LocationItem> rows() {
        return off(() -> service.db.serverDao().getAll());
    }
}
