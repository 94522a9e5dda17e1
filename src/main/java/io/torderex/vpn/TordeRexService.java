/*
 * Runs the app's VPN as an Android VpnService. Start commands make it refresh account status, load
 * and cache the server list, look up the public IP, and connect, pause or disconnect a WireGuard
 * tunnel through GoBackend. A connect uses a cached per-server config or requests one with the
 * device's public key, turns the returned address, endpoint and server key into a wireguard
 * Config, and hands it to a TunnelTask. Shared state lives in VpnStateStore (connection state, IP,
 * UI listeners) and in AppPreferences (keys, account, API host, server list, cached configs).
 * Network failures rotate the API host or switch lookup service and retry while the serverRetries,
 * configRetries and connectRetries counters last.
 */
package io.torderex.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.LongSerializationPolicy;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.config.Attribute;
import com.wireguard.config.BadConfigException;
import com.wireguard.config.BadConfigException.Location;
import com.wireguard.config.BadConfigException.Reason;
import com.wireguard.config.BadConfigException.Section;
import com.wireguard.config.Config;
import com.wireguard.config.InetEndpoint;
import com.wireguard.config.InetNetwork;
import com.wireguard.config.Interface;
import com.wireguard.config.ParseException;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyFormatException;
import com.wireguard.crypto.KeyPair;

import app.vpn.support.ApiClient;
import app.vpn.support.ApiService;
import app.vpn.support.AppPreferences;
import app.vpn.support.BackgroundTask;
import app.vpn.support.ConfigCallback;
import app.vpn.support.ConfigRequest;
import app.vpn.support.ConnectTask;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.DelayedTask;
import app.vpn.support.DismissAction;
import app.vpn.support.ExcludeIp;
import app.vpn.support.KeyboardUtils;
import app.vpn.support.ListTask;
import app.vpn.support.LocationItem;
import app.vpn.support.LocationSelectListener;
import app.vpn.support.LocationUpdateTask;
import app.vpn.support.MainLocationListener;
import app.vpn.support.NotificationChannels;
import app.vpn.support.PingUtils;
import app.vpn.support.RegisterRequest;
import app.vpn.support.ResultHandler;
import app.vpn.support.ScreenReceiver;
import app.vpn.support.ServiceAction;
import app.vpn.support.ServiceHelper;
import app.vpn.support.ServiceObserver;
import app.vpn.support.SessionTimer;
import app.vpn.support.StatusRequest;
import app.vpn.support.Subnet;
import app.vpn.support.SubnetIterator;
import app.vpn.support.SubnetList;
import app.vpn.support.SubnetSet;
import app.vpn.support.TunnelTask;
import app.vpn.support.VpnStateStore;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.data.db.AppDB;
import io.torderex.data.models.ExcludeApp;
import io.torderex.ui.MainActivity;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Accepts no bindings, because onBind returns null. Every control request arrives as an intent
 * action in onStartCommand. The public fields are read and written by the network callbacks and by
 * the task objects this class creates.
 */
public class TordeRexService extends VpnService {
    public static final int DISABLED;
    /**
     * Taken from the application object in onCreate rather than created here, so the UI listeners
     * registered on it see the state, IP and location updates made by this service.
     */
    public VpnStateStore stateStore;
    /**
     * Its handler's tick callback is removed on disconnect and in onDestroy, which stops the
     * session timer.
     */
    public SessionTimer sessionTimer;
    public NotificationChannels notifications;
    public AppPreferences settings;
    public AppDB db;
    public GoBackend wireguard;
    public WgTunnelStateCallback wgTunnel;
    /**
     * Holds IPv4 LAN ranges in address/prefix form. buildTunnelConfig appends to it when LAN
     * bypass is on and cuts these ranges out of the split-tunnel allowed IPs.
     */
    public List<String> localAddresses = new ArrayList<>();
    /**
     * Holds package names that buildTunnelConfig uses as an exclude list, or as an include list
     * when KEY_SPLIT_APPS_INVERTED is set.
     */
    public List<String> excludedApps = new ArrayList<>();
    /**
     * Sets the retry budget for registration. Each fetchAccount call takes one, and refreshConfig
     * and a reregister reply reset it to 7. At zero, scheduleReconnect shows an error instead of
     * rotating the host again.
     */
    public int serverRetries = 7;
    /**
     * Each fetchServerList request decrements this. Host rotation and a retry happen only while it
     * is above zero, and nothing in this class sets it back.
     */
    public int configRetries = 7;
    /**
     * Shared by both IP lookups. Each request takes one, and any successful lookup resets it to 5.
     */
    public int connectRetries = 5;
    /**
     * Guards pingServers against overlapping runs. It is set at the start of a run and cleared
     * after the database update.
     */
    public boolean pinging = false;
    /** Registered in onCreate and removed again in onDestroy. */
    public LiveData<List<ExcludeIp>> excludedIps;
    public LiveData<List<ExcludeApp>> excludedAppRows;
    public ServiceObserver excludedIpsObserver;
    public LocationSelectListener excludedAppsObserver;
    /**
     * Registered for screen on and off broadcasts in onCreate and unregistered in onDestroy.
     */
    public ScreenReceiver screenReceiver;

    static {
        DISABLED = 0;
    }

    // Alternates between the two IP lookup services until the retries run out.
    public static void retryIpLookup(TordeRexService tordeRexService, int i) {
        if (tordeRexService.connectRetries > 0) {
            if (i != 1) {
                if (i != 2) {
                    return;
                }
                tordeRexService.fetchPlainIp();
                return;
            }
            tordeRexService.fetchIpInfo();
            return;
        }
        tordeRexService.stateStore.setIp("");
    }

    /**
     * Does nothing while the store reports an active tunnel, and then it spends no retry, which
     * also ends any running alternation.
     */
    public final void fetchPlainIp() {
        if (stateStore.isActive()) {
            return;
        }
        connectRetries--;
        // Builds its own Retrofit client at IP_CHECK_URL instead of going through ApiClient, with
        // callbacks delivered on the ApiClient.MAIN_THREAD executor.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        LongSerializationPolicy longFormat = LongSerializationPolicy.DEFAULT;
        FieldNamingPolicy naming = FieldNamingPolicy.IDENTITY;
        // Lenient, so that the plain-text address in the body reads as a string.
        Gson mapper = new GsonBuilder().setFieldNamingPolicy(naming).setLongSerializationPolicy(longFormat).setLenient().create();
        Retrofit.Builder restBuilder = new Retrofit.Builder();
        restBuilder.baseUrl(Constants.IP_CHECK_URL);
        restBuilder.client(clientBuilder.build());
        GsonConverterFactory converterFactory = GsonConverterFactory.create(mapper);
        restBuilder.addConverterFactory(converterFactory);
        restBuilder.callbackExecutor(ApiClient.MAIN_THREAD);
        restBuilder.build().create(ApiService.class).getIp().enqueue(new Callback<String>() {
            @Override
            public final void onResponse(Call<String> call, Response<String> response) {
                TordeRexService tordeRexService = TordeRexService.this;
                if (response.isSuccessful()) {
                    String body = response.body();
                    Objects.requireNonNull(body);
                    // Only a body that matches Android's IP address pattern is accepted. Any other
                    // text, like an error page, falls through to the other lookup.
                    if (Patterns.IP_ADDRESS.matcher(body).matches()) {
                        tordeRexService.stateStore.setIp(body);
                        // Restores the full budget, so the next lookup chain starts again from
                        // five attempts.
                        tordeRexService.connectRetries = 5;
                        return;
                    }
                }
                TordeRexService.retryIpLookup(tordeRexService, 1);
            }

            @Override
            public final void onFailure(Call<String> call, Throwable t) {
                TordeRexService.retryIpLookup(TordeRexService.this, 1);
            }
        });
    }

    /**
     * Runs only when a server list is cached, the store is not busy and the device is online.
     * BackgroundTask code 8 then runs on a new thread.
     */
    public final void startAutoConnect() {
        if (settings.prefs.getString(Constants.KEY_SERVER_LIST, "").isEmpty()) {
            return;
        }
        if (this.stateStore.isBusy()) {
            return;
        }
        if (KeyboardUtils.isOnline(this)) {
            new Thread(new BackgroundTask(8, this)).start();
        }
    }

    public final void connect() {
        this.stateStore.setState(ConnectionState.CONNECTING);
        // prepare returns an Intent while the user has not granted VPN consent. The activity is
        // opened with EXTRA_REQUEST_PERMISSION, and the state is left at CONNECTING.
        if (VpnService.prepare(this) != null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Constants.EXTRA_REQUEST_PERMISSION, true);
            startActivity(intent);
            return;
        }
        String serverId = settings.getServer();
        // With no server chosen there is nothing to connect to, so the state goes straight to
        // ERROR.
        if (TextUtils.isEmpty(serverId)) {
            this.stateStore.setState(ConnectionState.ERROR);
            return;
        }
        // WgUltraService is started with action v1, the same action onStartCommand maps to
        // connect.
        Intent workerIntent = new Intent(this, WgUltraService.class);
        workerIntent.setAction("v1");
        ServiceHelper.startService(this, workerIntent);
        // Uses notification id 3456, the same id as onCreate, so this replaces that notification
        // with the building message.
        startForeground(3456, notifications.build(ConnectionState.CONNECTING, getString(R.string.vpn_building)));
        // A config cached for this server skips the network entirely. Otherwise the server's
        // config URL is asked for one, and ConfigCallback is given serverId for the reply.
        if (!settings.getCachedConfig(serverId).isEmpty()) {
            applyConfig(serverId, settings.getCachedConfig(serverId));
        } else {
            // Sends the public half of the key pair made in onCreate. The private half goes into
            // the tunnel interface in buildTunnelConfig.
            String string = settings.prefs.getString(Constants.KEY_PUBLIC_KEY, "");
            ConfigRequest request = new ConfigRequest(string);

            ((ApiService) ApiClient.create(String.format(Constants.CONFIG_URL_FORMAT, this.settings.getServer())).createApi()).getConfig(request).enqueue(new ConfigCallback(this, serverId));
        }
    }

    @Override
    public final void onCreate() {
        this.stateStore = TordeRexApp.instance.vpnStateStore;
        // Posts the foreground notification before anything else is set up, using the store's
        // current state.
        startForeground(3456, (notifications = new NotificationChannels(this)).build(stateStore.state, ""));
        this.settings = new AppPreferences(this);
        this.sessionTimer = new SessionTimer(this);
        this.db = TordeRexApp.instance.database;
        (this.excludedIps = this.db.excludeIpDao().getEntries()).observeForever(excludedIpsObserver = new ServiceObserver(this));
        (this.excludedAppRows = this.db.excludeDao().getAll()).observeForever(excludedAppsObserver = new LocationSelectListener(9, this));
        // A single GoBackend per service instance. wgTunnel's listener is a ServiceObserver bound
        // to this service.
        this.wireguard = new GoBackend(this);
        WgTunnelStateCallback wgTunnel = new WgTunnelStateCallback();
        this.wgTunnel = wgTunnel;
        wgTunnel.listener = new ServiceObserver(this);
        AppPreferences preferences = this.settings;
        String privKey = preferences.prefs.getString(Constants.KEY_PRIVATE_KEY, "");
        // A new pair is generated when either key is missing, and both are written, so the stored
        // private and public keys always come from one KeyPair.
        if (privKey.isEmpty() || preferences.prefs.getString(Constants.KEY_PUBLIC_KEY, "").isEmpty()) {
            KeyPair keyPair = new KeyPair();
            String privateKey = keyPair.getPrivateKey().toBase64();
            String publicKey = keyPair.getPublicKey().toBase64();
            settings.prefs.edit().putString(Constants.KEY_PRIVATE_KEY, privateKey).apply();
            settings.prefs.edit().putString(Constants.KEY_PUBLIC_KEY, publicKey).apply();
        }
        screenReceiver = new ScreenReceiver(this);
        // Listens only for screen on and off, handled by ScreenReceiver.
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every command, including a null one, first starts WgUltraService with an empty action.
        Intent workerIntent = new Intent(this, WgUltraService.class);
        workerIntent.setAction("");
        ServiceHelper.startService(this, workerIntent);
        // With START_STICKY the system may recreate the service and deliver a null intent, so the
        // action is read only when both are present.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // Full startup: server list, account status, public IP, then auto-connect if a
                    // list is cached.
                    case "c1":
                        fetchServerList();
                        refreshConfig();
                        fetchPlainIp();
                        startAutoConnect();
                        break;
                    case "a1":
                    case "a2":
                        refreshConfig();
                        break;
                    case "v1":
                        connect();
                        break;
                    case "v2":
                        disconnect();
                        break;
                    // Pause runs the same ServiceAction code 11 as disconnect, but sends no v2 to
                    // WgUltraService and leaves the session timer running. It only shows PAUSE.
                    case "v3":
                        AsyncTask.execute(new ServiceAction(11, this));
                        this.stateStore.setState(ConnectionState.PAUSE);
                        notifications.update(ConnectionState.PAUSE, "");
                        break;
                    // Reconnect disconnects, shows CONNECTING at once with notification 3456, and
                    // posts DelayedTask code 1 on the main looper 1500 ms later.
                    case "v4":
                        disconnect();
                        this.stateStore.setState(ConnectionState.CONNECTING);
                        startForeground(3456, notifications.build(ConnectionState.CONNECTING, getString(R.string.vpn_building)));
                        new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(this, 1), 1500L);
                        break;
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the session timer tick. The handler may be null if the timer never started.
        SessionTimer timer = this.sessionTimer;
        Handler handler = timer.handler;
        if (handler != null) {
            handler.removeCallbacks(timer.tick);
        }
        // The observers were registered with observeForever, so they must be removed here or they
        // would keep this destroyed service referenced.
        excludedIps.removeObserver(excludedIpsObserver);
        excludedAppRows.removeObserver(excludedAppsObserver);
        unregisterReceiver(screenReceiver);
    }

    public final void disconnect() {
        // Runs ServiceAction code 11 on AsyncTask's executor, then tells WgUltraService to stop
        // with action v2.
        AsyncTask.execute(new ServiceAction(11, this));
        Intent intent = new Intent(this, WgUltraService.class);
        intent.setAction("v2");
        ServiceHelper.startService(this, intent);
        this.stateStore.setState(ConnectionState.DISCONNECTED);
        SessionTimer timer = this.sessionTimer;
        Handler handler = timer.handler;
        if (handler != null) {
            handler.removeCallbacks(timer.tick);
        }
        // Uses notification id 7890, unlike the 3456 used while connecting.
        startForeground(7890, notifications.build(ConnectionState.DISCONNECTED, ""));
        // Refreshes the public IP after the tunnel drop. fetchIpInfo returns at once if the store
        // still reports active, and then no retry is spent.
        fetchIpInfo();
        startAutoConnect();
    }

    /**
     * Sets ERROR and shows the message in the notification. applyConfig uses it for any config
     * parse failure.
     */
    public final void showError(String message) {
        this.stateStore.setState(ConnectionState.ERROR);
        notifications.update(ConnectionState.ERROR, message);
    }

    public final void pickRandomServer(List<LocationItem> locations) {
        // Picks index floor(random × size). With 4 servers and random 0.73 that is floor(2.92) =
        // 2. The list must not be empty, which fetchServerList checks before calling.
        LocationItem server = locations.get((int) (Math.random() * locations.size()));
        this.settings.prefs.edit().putString(Constants.KEY_SERVER, server.host).apply();
        VpnStateStore.LocationListener listener = this.stateStore.locationListener;
        if (listener != null) {
            MainActivity mainActivity = ((MainLocationListener) listener).activity;
            // Updates the activity on its UI thread when a location listener is registered.
            mainActivity.runOnUiThread(new LocationUpdateTask(mainActivity, server, 0));
        }
    }

    public final void fetchIpInfo() {
        // Same guard and retry spending as fetchPlainIp.
        if (stateStore.isActive()) return;
        connectRetries--;
        // Goes through ApiClient at IP_INFO_URL.
        ApiClient.create(Constants.IP_INFO_URL).createApi().getIpInfo().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                TordeRexService tordeRexService = TordeRexService.this;
                if (!response.isSuccessful()) {
                    TordeRexService.retryIpLookup(tordeRexService, 2);
                    return;
                }
                try {
                    // Round-trips the Gson JsonObject through a string into org.json to read the
                    // IP field. A null body or a missing field throws, and the catch moves on to
                    // the plain lookup.
                    String ip = new JSONObject(new Gson().toJson(response.body())).getString(Constants.JSON_IP);
                    tordeRexService.stateStore.setIp(ip);
                    tordeRexService.connectRetries = 5;
                } catch (Exception e) {
                    TordeRexService.retryIpLookup(tordeRexService, 2);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                TordeRexService.retryIpLookup(TordeRexService.this, 2);
            }
        });
    }

    public final void applyConfig(String locationId, String config) {
        try {
            // Expects a JSON object with the interface address, the endpoint and the server public
            // key. A missing field throws and ends in showError.
            JSONObject obj = new JSONObject(config);
            String address = obj.getString(Constants.JSON_IP);
            String endpoint = obj.getString(Constants.JSON_ENDPOINT);
            String serverPublicKey = obj.getString(Constants.JSON_PUBLIC_KEY);
            // Caches the config only when none is stored. A reply fetched from the network is
            // saved, and a config read from the cache is not rewritten.
            if (settings.getCachedConfig(locationId).isEmpty()) {
                settings.prefs.edit().putString(Constants.KEY_CONFIG_PREFIX + locationId, config).apply();
            }
            Config tunnelConfig = buildTunnelConfig(address, endpoint, serverPublicKey);
            // buildTunnelConfig returns null on any error, and that value is passed to TunnelTask
            // as it is.
            AsyncTask.execute(new TunnelTask(this, 6, tunnelConfig));
        } catch (Exception ex) {
            showError(this.getString(R.string.error_generic));
        }
    }

    /**
     * Turns the server's address, endpoint and key into a wireguard Config. It first collects LAN
     * ranges, then narrows the allowed IPs and the app list when split tunnelling is on. Any
     * exception returns null.
     */
    public final Config buildTunnelConfig(String address, String endpoint, String publicKey) {
        // This is the same list object as the localAddresses field, so ranges found below are
        // appended to the field itself.
        List<String> localRoutes = this.localAddresses;
        if (settings.prefs.getBoolean(Constants.KEY_BYPASS_LAN, false)) {
            Vector<String> localNetworks = new Vector<>();
            ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Skips VPN and cellular networks, so only local links such as Wi-Fi or Ethernet give
            // LAN ranges.
            for (Network activeNetwork : manager.getAllNetworks()) {
                manager.getNetworkInfo(activeNetwork);
                LinkProperties linkProperties = manager.getLinkProperties(activeNetwork);
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(activeNetwork);
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    continue;
                }
                for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                    if (linkAddress.getAddress() instanceof Inet4Address) {
                        localNetworks.add(linkAddress.toString());
                    } else if (linkAddress.getAddress() instanceof Inet6Address) {
                        // IPv6 local addresses are not excluded from the tunnel
                    }
                }
            }
            localRoutes.addAll(localNetworks);
        }

        String allowedIPs = Constants.DEFAULT_ALLOWED_IPS;
        // Parses the default allowed IPs into a SubnetSet, splitting on whitespace. One bad entry
        // sets the set to null, and then the default string is used unchanged.
        if (settings.isSplitTunnelEnabled()) {
            String allowedIPString = allowedIPs;
            SubnetSet subnets = new SubnetSet();
            SubnetSet subnetTemp = subnets;
            if (allowedIPString != null) {
                for (String s : allowedIPString.split("\\s+")) {
                    try {
                        subnetTemp.add(new Subnet(s));
                    } catch (Exception e) {
                        subnetTemp = null;
                        break;
                    }
                }
                subnets = subnetTemp;
            }

            // Local networks are cut out of the routed ranges
            if (subnets != null && !this.localAddresses.isEmpty()) {
                for (String v : this.localAddresses) {
                    try {
                        subnets.remove(new Subnet(v));
                    } catch (UnknownHostException ignored) {
                    }
                }
                // Joins what remains with comma and space, then appends EXTRA_ALLOWED_IPS. For
                // remaining subnets A and B the result is "A, B, " followed by the extra ranges.
                StringBuilder pp = new StringBuilder();
                SubnetList subnetList = new SubnetList(subnets);
                SubnetIterator subnetIterator = new SubnetIterator(subnetList);
                while (subnetIterator.hasNext()) {
                    Subnet s = (Subnet) subnetIterator.next();
                    pp.append(s.toString()).append(", ");
                }
                pp.append(Constants.EXTRA_ALLOWED_IPS);
                allowedIPs = pp.toString();
            }
        }
        try {
            Peer.Builder peerBuilder = new Peer.Builder();
            Key peerKey = null;
            try {
                // A malformed server key becomes a BadConfigException for the peer's public key,
                // which the outer catch turns into null.
                Key key = Key.fromBase64(publicKey);
                peerBuilder.setPublicKey(peerKey = key);
            } catch (KeyFormatException keyError) {
                throw new BadConfigException(Section.PEER, Location.PUBLIC_KEY, keyError);
            }
            peerBuilder.setEndpoint(InetEndpoint.parse(endpoint));
            try {
                // Attribute.split splits the comma-separated string, and each entry must parse as
                // an InetNetwork.
                for (String str : Attribute.split(allowedIPs)) {
                    InetNetwork allowedIp = InetNetwork.parse(str);
                    peerBuilder.addAllowedIp(allowedIp);
                }
            } catch (ParseException parseError) {
                throw new BadConfigException(Section.PEER, Location.ALLOWED_IPS, parseError);
            }
            if (peerKey == null) {
                throw new BadConfigException(Section.PEER, Location.PUBLIC_KEY, Reason.MISSING_ATTRIBUTE, null);
            } else {
                Peer peerConfig = peerBuilder.build();
                Interface.Builder ifaceBuilder = new Interface.Builder();
                // The interface gets the server-assigned address, DNS_SERVERS and the stored
                // private key. This app's own package is named as an included application.
                InetNetwork network = InetNetwork.parse(address);
                ifaceBuilder.addAddress(network);
                String packageName = this.getPackageName();
                ifaceBuilder.includeApplication(packageName);
                ifaceBuilder.parseDnsServers(Constants.DNS_SERVERS);
                String privateKey = settings.prefs.getString(Constants.KEY_PRIVATE_KEY, "");
                ifaceBuilder.parsePrivateKey(privateKey);
                Interface ifaceConfig = ifaceBuilder.build();
                // When split tunnelling has apps listed, the interface is rebuilt from scratch
                // with the same address, DNS and key, but with the app list in place of the
                // own-package inclusion.
                if (settings.isSplitTunnelEnabled() && !this.excludedApps.isEmpty()) {
                    if (!settings.prefs.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false)) {
                        // In exclude mode this app's own package is dropped from the list, so it
                        // can never exclude itself from the tunnel.
                        this.excludedApps.remove(this.getPackageName());
                        ifaceBuilder = new Interface.Builder();
                        network = InetNetwork.parse(address);
                        ifaceBuilder.addAddress(network);
                        List<String> apps = this.excludedApps;
                        ifaceBuilder.excludeApplications(apps);
                    } else {
                        // In inverted mode the list becomes an include list, and this app's
                        // package is added once without duplicates so it stays inside the tunnel.
                        if (!this.excludedApps.contains(this.getPackageName())) {
                            this.excludedApps.add(this.getPackageName());
                        }
                        ifaceBuilder = new Interface.Builder();
                        network = InetNetwork.parse(address);
                        ifaceBuilder.addAddress(network);
                        List<String> apps = this.excludedApps;
                        ifaceBuilder.includeApplications(apps);
                    }
                    ifaceBuilder.parseDnsServers(Constants.DNS_SERVERS);
                    ifaceBuilder.parsePrivateKey(settings.prefs.getString(Constants.KEY_PRIVATE_KEY, ""));
                    ifaceConfig = ifaceBuilder.build();
                }
                Config.Builder tunnel = new Config.Builder();
                tunnel.addPeer(peerConfig);
                tunnel.setInterface(ifaceConfig);
                return tunnel.build();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final void fetchServerList() {
        // Needs a registered account id, and does nothing while connected if a list is already
        // cached.
        if (settings.prefs.getString(Constants.KEY_ACCOUNT_ID, "").isEmpty()) {
            return;
        }
        if (stateStore.isActive() && !settings.prefs.getString(Constants.KEY_SERVER_LIST, "").isEmpty()) {
            return;
        }
        // Spends one configRetries attempt per request, including the retries made from the
        // callbacks below.
        configRetries--;

        ApiClient.create(settings.getApiUrl()).createApi().getServers(settings.getClientId()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Rotation and retry happen only when the request failed, no server is chosen yet
                // and the budget remains. A failed reply in other cases falls through to parsing.
                if (!response.isSuccessful() && settings.getServer().isEmpty() && configRetries > 0) {
                    settings.prefs.edit().putString(Constants.KEY_API_HOST, KeyboardUtils.nextHost(settings.getApiUrl())).apply();
                    TordeRexService.this.fetchServerList();
                    return;
                }
                // A null body serialises to "null", which org.json rejects. The catch then leaves
                // the list empty and the method returns.
                String configJson = new Gson().toJson(response.body());
                // An identical list to the cached one ends here, without reparsing or starting a
                // new ping run.
                if (configJson.equals(settings.prefs.getString(Constants.KEY_SERVER_LIST, ""))) {
                    return;
                }

                List<LocationItem> servers = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(configJson);
                    obj = obj.getJSONObject(Constants.JSON_DATA);
                    JSONArray list = obj.getJSONArray(Constants.JSON_SERVERS);
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject locationObj = list.getJSONObject(j);
                        String country = locationObj.getString(Constants.KEY_SERVER);
                        boolean pro = locationObj.optBoolean(Constants.JSON_PREMIUM, false);
                        boolean free = true;
                        // A server is free unless it is marked restricted, and then it is free
                        // only if it is also marked allowed.
                        if (locationObj.optBoolean(Constants.JSON_RESTRICTED, false)) {
                            free = locationObj.optBoolean(Constants.JSON_ALLOWED, false);
                        }
                        LocationItem location = new LocationItem(
                                locationObj.getString(Constants.JSON_ID),
                                locationObj.getString(Constants.JSON_NAME),
                                locationObj.getString(Constants.JSON_COUNTRY),
                                country,
                                locationObj.getString(Constants.JSON_IP),
                                locationObj.getInt(Constants.JSON_LOAD),
                                pro,
                                free
                        );
                        servers.add(location);
                    }
                } catch (Exception ignored) {
                }
                if (servers.isEmpty()) {
                    return;
                }
                // The list is cached only after at least one entry parsed.
                settings.prefs.edit().putString(Constants.KEY_SERVER_LIST, configJson).apply();
                // When no server has been chosen yet, a random one from the new list becomes the
                // current server.
                if (settings.getServer().isEmpty()) {
                    pickRandomServer(servers);
                }
                // Passes the parsed servers to ListTask code 10 on a new thread.
                new Thread(new ListTask(TordeRexService.this, 10, servers)).start();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Rotates the API host and retries under the same conditions as an unsuccessful
                // response.
                if (settings.getServer().isEmpty() && configRetries > 0) {
                    settings.prefs.edit().putString(Constants.KEY_API_HOST, KeyboardUtils.nextHost(settings.getApiUrl())).apply();
                    TordeRexService.this.fetchServerList();
                }
            }
        });
    }

    /**
     * Measures each server's ping and writes the results to the server table. It returns at once
     * if a run is in progress.
     */
    public final void pingServers(List<LocationItem> locations) {
        if (this.pinging) {
            return;
        }
        this.pinging = true;
        boolean success = false;
        int i = 0;
        // Checks for a working connection before pinging the servers
        // (at the system property "torderex.connectivity_host", so the check stays on this machine)
        while (i < 3 && PingUtils.ping(System.getProperty("torderex.connectivity_host", "127.0.0.1"), true) <= 0) {
            i++;
        }
        // success is true when one of up to three probes returned a positive value. Two failures
        // then a success leave i at 2 (true), and three failures leave i at 3 (false). The flag is
        // passed to every server ping.
        success = i < 3;
        List<LocationItem> items = new ArrayList<>();
        for (LocationItem loc : locations) {
            // The run stops as soon as the tunnel is connected.
            if (stateStore.state == ConnectionState.CONNECTED) {
                break;
            }
            if (loc == null) {
                continue;
            }

            int ping = PingUtils.ping(loc.host, success);
            // The state is read again after the ping, so a result measured while a connection
            // completed is not stored.
            if (stateStore.state != ConnectionState.CONNECTED) {
                loc.ping = ping;
                items.add(loc);
            }
            // The currently selected server's new result is also pushed to the activity on its UI
            // thread.
            if (loc.host.equals(settings.getServer())) {
                VpnStateStore.LocationListener listener = this.stateStore.locationListener;
                if (listener != null) {
                    MainActivity mainActivity = ((MainLocationListener) listener).activity;
                    mainActivity.runOnUiThread(new LocationUpdateTask(mainActivity, loc, 0));
                }
            }
        }
        // Writes only the locations pinged before any connection, then clears the guard.
        this.db.serverDao().updateAll(items);
        this.pinging = false;
    }

    public final void refreshConfig() {
        long timestamp = System.currentTimeMillis();
        long lastFetchedAt = settings.prefs.getLong(Constants.KEY_LAST_REFRESH, 0);
        // Runs at most once per 180000 ms (three minutes). A stored time of T skips calls at
        // T+120000 and allows one at T+200000. A stored time in the future, or 0 when never run,
        // lets the call through.
        if (lastFetchedAt < timestamp && timestamp - lastFetchedAt < (3 * 60 * 1000L)) {
            return;
        }
        // The time is stored before any request, so a failed refresh still counts against the
        // three-minute window.
        settings.prefs.edit().putLong(Constants.KEY_LAST_REFRESH, timestamp).apply();

        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        FirebaseInstanceIdInternal tokenSource = messaging.iid;
        Task<String> tokenTask;
        // Uses the existing instance-id token task when present. Otherwise it runs ConnectTask
        // code 1 on the messaging init executor and waits on its TaskCompletionSource.
        if (tokenSource != null) {
            tokenTask = tokenSource.getTokenTask();
        } else {
            TaskCompletionSource taskSource = new TaskCompletionSource<>();
            ConnectTask connectTask = new ConnectTask(messaging, 1, taskSource);
            messaging.initExecutor.execute(connectTask);
            tokenTask = taskSource.getTask();
        }
        // The token result goes to ResultHandler code 9, whatever the account branch below does.
        tokenTask.addOnSuccessListener(new ResultHandler(9, this));
        // Without both account id and token there is nothing to check, so the registration budget
        // is reset and scheduleReconnect is called after 1000 ms.
        if (settings.prefs.getString(Constants.KEY_ACCOUNT_ID, "").isEmpty() || settings.prefs.getString(Constants.KEY_ACCOUNT_TOKEN, "").isEmpty()) {
            serverRetries = 7;
            scheduleReconnect(1000);
        } else {
            String clientId = settings.getClientId();
            String pushToken = settings.prefs.getString(Constants.KEY_PUSH_TOKEN, "");
            StatusRequest req = new StatusRequest(clientId, pushToken);
            ApiClient.create(settings.getApiUrl()).createApi().checkStatus(req).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(new Gson().toJson(response.body()));
                        // A reregister flag starts a fresh registration with a full budget.
                        // Otherwise the server message and active flag are saved. Malformed
                        // replies and failures are ignored.
                        boolean reregister = obj.optBoolean(Constants.JSON_REREGISTER, false);
                        if (reregister) {
                            serverRetries = 7;
                            TordeRexService.this.fetchAccount();
                        } else {
                            String message = obj.getString(Constants.JSON_MESSAGE);
                            settings.prefs.edit().putString(Constants.KEY_MESSAGE, message).apply();
                            boolean active = obj.optBoolean(Constants.KEY_ACTIVE, false);
                            settings.prefs.edit().putBoolean(Constants.KEY_ACTIVE, active).apply();
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });
        }
    }

    public final void scheduleReconnect(int delay) {
        // While budget remains, it moves to the next API host and posts DelayedTask code 0 on the
        // main looper after delay milliseconds.
        if (serverRetries > 0) {
            settings.prefs.edit().putString(Constants.KEY_API_HOST, KeyboardUtils.nextHost(settings.getApiUrl())).apply();
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(this, 0), delay);
        } else {
            // With the budget spent, and only if the activity registered an error listener, it
            // hides the loading view and shows an indefinite snackbar. The snackbar reports a
            // server error when online, or a no-internet hint when offline.
            VpnStateStore.ErrorListener listener = stateStore.errorListener;
            if (listener != null) {
                MainActivity mainActivity = ((MainLocationListener) listener).activity;
                mainActivity.findViewById(R.id.loadingView).setVisibility(View.GONE);
                String message = mainActivity.getString(KeyboardUtils.isOnline(mainActivity) ? R.string.serverError : R.string.troubleshootNoInternet);
                Snackbar snackbar = Snackbar.make(mainActivity.findViewById(R.id.serverCard), message, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(mainActivity.getString(R.string.dialog_ok), new DismissAction());
                snackbar.show();
            }
        }
    }

    public final void fetchAccount() {
        // Once the server has answered with neither account id nor token, KEY_NO_ACCOUNT is set
        // and registration is never attempted again.
        if (settings.prefs.getBoolean(Constants.KEY_NO_ACCOUNT, false)) {
            return;
        }
        // Each attempt spends one serverRetries, and every failure path below goes through
        // scheduleReconnect after 3000 ms.
        serverRetries--;

        String clientId = settings.getClientId();
        String pushToken = settings.prefs.getString(Constants.KEY_PUSH_TOKEN, "");
        String clientData = settings.prefs.getString(Constants.KEY_CLIENT_DATA, "");
        RegisterRequest req = new RegisterRequest(this, clientId, pushToken, clientData);

        ApiClient.create(settings.getApiUrl()).createApi().register(req).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    scheduleReconnect(3000);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(new Gson().toJson(response.body()));
                    // Reads the data object, then the account object inside it. Any missing level
                    // or field ends in scheduleReconnect.
                    obj = obj.getJSONObject(Constants.JSON_DATA);
                    obj = obj.getJSONObject(Constants.JSON_ACCOUNT);

                    String message = obj.getString(Constants.JSON_MESSAGE);
                    settings.prefs.edit().putString(Constants.KEY_MESSAGE, message).apply();

                    String accountId = obj.getString(Constants.KEY_ACCOUNT_ID);
                    String accountToken = obj.getString(Constants.KEY_ACCOUNT_TOKEN);

                    // Both values empty marks the device as having no account. Otherwise both are
                    // stored, even if only one is empty.
                    if (TextUtils.isEmpty(accountId) && TextUtils.isEmpty(accountToken)) {
                        settings.prefs.edit().putBoolean(Constants.KEY_NO_ACCOUNT, true).apply();
                    } else {
                        settings.prefs.edit().putString(Constants.KEY_ACCOUNT_ID, accountId).apply();
                        settings.prefs.edit().putString(Constants.KEY_ACCOUNT_TOKEN, accountToken).apply();
                    }

                    // fetchServerList returns at once if no account id was stored.
                    fetchServerList();
                } catch (Exception e) {
                    scheduleReconnect(3000);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                scheduleReconnect(3000);
            }
        });
    }
}
