package io.torderex.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import com.wireguard.config.Config;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.vpn.support.AppPreferences;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.NamedCounter;
import io.torderex.R;
import io.torderex.TordeRexTileService;
import io.torderex.data.models.ExcludeApp;
import io.torderex.stub.StubServer;

/** J4-J7: connect, disconnect, pause, reconnect against the stand-in server and backend; tile; notifications. */
@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private static final String HOST = "127.0.0.2";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;
    private ServiceController<TordeRexService> controller;
    private TordeRexService service;

    @Before
    public void setUp() {
        StubServer.start();
        ShadowVpnService.setPrepareResult(null);
        prefs = new AppPreferences(app);
        controller = Robolectric.buildService(TordeRexService.class).create();
        service = controller.get();
    }

    @Test
    public void connectDisconnectPauseAndReconnect() throws Exception {
        prefs.prefs.edit().putString(Constants.KEY_SERVER, HOST).commit();
        send("v1");
        awaitConnected();
        Config config = service.wireguard.getConfig(service.networkMonitor);
        JSONObject served = new JSONObject(prefs.getCachedConfig(HOST));
        Peer peer = config.getPeers().get(0);
        assertEquals(served.getString(Constants.JSON_PUBLIC_KEY), peer.getPublicKey().toBase64());
        assertEquals(HOST + ":51820", peer.getEndpoint().get().toString());
        assertEquals("[0.0.0.0/0]", peer.getAllowedIps().toString());
        assertEquals(served.getString(Constants.JSON_IP), config.getInterface().getAddresses().iterator().next().toString());
        assertEquals(prefs.prefs.getString(Constants.KEY_PRIVATE_KEY, ""), config.getInterface().getKeyPair().getPrivateKey().toBase64());
        assertEquals(2, config.getInterface().getDnsServers().size());
        assertTrue(prefs.prefs.getLong(Constants.KEY_CONNECTED_AT, 0) > 0);
        assertNotification(3456, Constants.CHANNEL_VPN_ON, R.string.vpn_is_on);
        idle(1000);
        assertTrue(text(3456).matches("\\d\\d:\\d\\d"));

        send("v2");
        await(() -> service.wireguard.getConfig(service.networkMonitor) == null);
        assertEquals(ConnectionState.DISCONNECTED, service.stateStore.state);
        assertNotification(7890, Constants.CHANNEL_VPN_OFF, R.string.vpn_is_off);

        // The cached config connects again without another request.
        int requests = StubServer.hits("/config");
        send("v1");
        awaitConnected();
        assertEquals(requests, StubServer.hits("/config"));

        send("v3");
        await(() -> service.wireguard.getConfig(service.networkMonitor) == null);
        assertEquals(ConnectionState.PAUSE, service.stateStore.state);
        assertNotification(3456, Constants.CHANNEL_VPN_OFF, R.string.vpn_paused);

        send("v4");
        assertEquals(ConnectionState.CONNECTING, service.stateStore.state);
        idle(1000);
        assertNull(service.wireguard.getConfig(service.networkMonitor));
        awaitConnected();
    }

    @Test
    public void connectWithoutConsentOrServerOrWithBadConfig() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent());
        send("v1");
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertTrue(consent.getBooleanExtra(Constants.EXTRA_CONNECT, false));
        assertEquals(ConnectionState.CONNECTING, service.stateStore.state);

        ShadowVpnService.setPrepareResult(null);
        send("v1");
        assertEquals(ConnectionState.ERROR, service.stateStore.state);

        String bad = "{\"ip\":\"10.7.0.9/32\",\"endpoint\":\"127.0.0.9:51820\",\"public_key\":\"not a key\"}";
        prefs.prefs.edit().putString(Constants.KEY_SERVER, "127.0.0.9")
                .putString(Constants.KEY_CONFIG_PREFIX + "127.0.0.9", bad).commit();
        send("v1");
        // The tunnel task reports the error off the main thread: the state first, then the notification.
        await(() -> Constants.CHANNEL_VPN_OFF.equals(notification(3456).getChannelId()));
        assertEquals(ConnectionState.ERROR, service.stateStore.state);
        assertNotification(3456, Constants.CHANNEL_VPN_OFF, R.string.state_error);
        assertEquals(app.getString(R.string.error_generic), text(3456));
    }

    @Test
    public void splitTunnelCutsExcludedIpsAndListsAppsPerMode() throws Exception {
        prefs.prefs.edit().putBoolean(Constants.KEY_SPLIT_TUNNELING, true).commit();
        Executors.newSingleThreadExecutor().submit(() -> {
            service.db.logDao().insert(new NamedCounter("192.168.1.1"));
            service.db.excludeDao().insert(new ExcludeApp("com.example.browser"));
        }).get();
        await(() -> service.localAddresses.contains("192.168.1.1") && service.excludedApps.contains("com.example.browser"));
        String key = new com.wireguard.crypto.KeyPair().getPublicKey().toBase64();

        Config config = service.buildTunnelConfig("10.7.0.2/32", HOST + ":51820", key);
        List<?> allowed = List.copyOf(config.getPeers().get(0).getAllowedIps());
        assertEquals(33, allowed.size());
        assertEquals("[0.0.0.0/1, 128.0.0.0/2, 192.0.0.0/9, 192.128.0.0/11]", allowed.subList(0, 4).toString());
        assertTrue(allowed.contains(com.wireguard.config.InetNetwork.parse("192.168.1.0/32")));
        assertTrue(allowed.contains(com.wireguard.config.InetNetwork.parse("192.168.1.2/31")));
        assertEquals(com.wireguard.config.InetNetwork.parse("::/0"), allowed.get(32));
        Interface excluding = config.getInterface();
        assertEquals("[com.example.browser]", excluding.getExcludedApplications().toString());
        assertTrue(excluding.getIncludedApplications().isEmpty());

        prefs.prefs.edit().putBoolean(Constants.KEY_SPLIT_APPS_INVERTED, true).commit();
        Interface including = service.buildTunnelConfig("10.7.0.2/32", HOST + ":51820", key).getInterface();
        assertEquals("[com.example.browser, io.torderex]", including.getIncludedApplications().toString());
        assertTrue(including.getExcludedApplications().isEmpty());
    }

    @Test
    public void tileShowsEachStateAndTogglesTheService() {
        TordeRexTileService tileService = Robolectric.buildService(TordeRexTileService.class).create().get();
        Tile tile = tileService.getQsTile();
        prefs.prefs.edit().putString(Constants.KEY_SERVER, HOST).commit();
        service.stateStore.setState(ConnectionState.CONNECTED);
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals("Connected: " + HOST, tile.getLabel());
        tileService.onClick();
        assertEquals("v2", lastServiceAction());
        service.stateStore.setState(ConnectionState.CONNECTING);
        assertEquals(Tile.STATE_UNAVAILABLE, tile.getState());
        assertEquals(app.getString(R.string.vpn_connecting), tile.getLabel());
        service.stateStore.setState(ConnectionState.ERROR);
        assertEquals(app.getString(R.string.state_error), tile.getLabel());
        service.stateStore.setState(ConnectionState.PAUSE);
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals(app.getString(R.string.quickConnect), tile.getLabel());
        tileService.onClick();
        assertEquals("v1", lastServiceAction());
    }

    private void send(String action) {
        controller.withIntent(new Intent(app, TordeRexService.class).setAction(action)).startCommand(0, 1);
    }

    /** The action of the last start of TordeRexService (other services' starts are skipped). */
    private String lastServiceAction() {
        String action = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(TordeRexService.class.getName())) {
                action = i.getAction();
            }
        }
        return action;
    }

    private void assertNotification(int id, String channel, int title) {
        Notification notification = notification(id);
        assertEquals(channel, notification.getChannelId());
        assertEquals(app.getString(title), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String text(int id) {
        return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Connected, and the tunnel's callback has finished with the connected notification. */
    private void awaitConnected() throws InterruptedException {
        await(() -> Constants.CHANNEL_VPN_ON.equals(notification(3456).getChannelId()));
        assertTrue(service.stateStore.isConnected());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper, the network and the tunnel thread run until done, for at most 30 s of looper time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
