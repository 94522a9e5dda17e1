/*
 * Runs the main VPN screen: it applies the saved night mode, may auto-start the VPN service and
 * close, and otherwise inflates the layout, wires click listeners and registers this activity's
 * callbacks on the process-wide VPN state store. State changes come back through those callbacks
 * and are drawn by updateConnectionState, showServerInfo and showIpAddress. A user connect goes
 * connectVpn, then the VPN consent launcher when consent is needed, then
 * checkNotificationPermission, then sendServiceAction, which hands a short action string to the
 * foreground VPN service. Create also starts an install-referrer lookup, an update check, a config
 * fetch and the policy dialog. The broadcast receiver is registered on resume and unregistered on
 * pause.
 */
package io.torderex.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.splashscreen.SplashScreen;

import com.google.android.material.card.MaterialCardView;

import app.vpn.support.ActionClickListener;
import app.vpn.support.ApiBuilder;
import app.vpn.support.ApiService;
import app.vpn.support.AppPreferences;
import app.vpn.support.BaseActivity;
import app.vpn.support.ConfigCallback;
import app.vpn.support.ConnectTask;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.InvertClickListener;
import app.vpn.support.IpCheckTask;
import app.vpn.support.LocationItem;
import app.vpn.support.MainLocationListener;
import app.vpn.support.MenuClickListener;
import app.vpn.support.ModuleHolder;
import app.vpn.support.PolicyCancelListener;
import app.vpn.support.PolicySheet;
import app.vpn.support.RatingDialog;
import app.vpn.support.ReceiverManager;
import app.vpn.support.ReferrerClient;
import app.vpn.support.ReferrerListener;
import app.vpn.support.ResultHandler;
import app.vpn.support.ServerRequest;
import app.vpn.support.ServiceHelper;
import app.vpn.support.StatusCallback;
import app.vpn.support.SwitchClickListener;
import app.vpn.support.TickListener;
import app.vpn.support.UpdateComponent;
import app.vpn.support.UpdateInfoListener;
import app.vpn.support.UpdateManager;
import app.vpn.support.UpdateManagerFactory;
import app.vpn.support.UpdateState;
import app.vpn.support.VpnStateStore;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.data.db.AppDB;
import io.torderex.vpn.TordeRexService;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends BaseActivity {
    public static final int defaultInt = 0;
    public VpnStateStore vpnStore;
    /**
     * Last state drawn by updateConnectionState. It is null until the first call, so that first
     * call always redraws.
     */
    public ConnectionState connectionState;
    public AppDB db;
    public ReceiverManager receiverManager;
    /**
     * Attached to UpdateState in onResume and detached in onPause, so it only receives status
     * while the screen is in the foreground.
     */
    public final StatusCallback statusListener = new StatusCallback(this);
    /**
     * Registered while the field initializes, which is before the activity is started, as
     * registerForActivityResult requires. The consent result goes to a MainLocationListener bound
     * to this activity.
     */
    public final ActivityResultLauncher<Intent> vpnPermissionLauncher = registerForActivityResult(new MainLocationListener(this), new StartActivityForResult());

    public AppPreferences prefs;
    /**
     * Kept in a field so onDestroy can dismiss both of its dialogs. It stays null once the policy
     * has been accepted.
     */
    public PolicySheet policyDialog;
    public RatingDialog dialogHolder;
    public MaterialCardView vpnButtonCard;

    // Time the activity was last paused
    public long pausedAt = -1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // API 31+ uses its own splash screen implementation
        SplashScreen.installSplashScreen(this);

        // Initialize preferences and apply saved night mode
        prefs = new AppPreferences(this);
        // -1 is AppCompatDelegate's follow-system mode, used until a choice is saved. It is
        // applied before super.onCreate so the first inflation already uses the right theme.
        int theme = prefs.preferences.getInt(Constants.KEY_NIGHT_MODE, -1);
        AppCompatDelegate.setDefaultNightMode(theme);

        super.onCreate(savedInstanceState);

        // The store belongs to the application, not to this activity, so it outlives this screen;
        // onDestroy has to clear the references set below.
        vpnStore = TordeRexApp.instance.vpnStateStore;
        // Auto-connect: if enabled and not launched from recents, start the service and close
        if (vpnStore.state == ConnectionState.DISCONNECTED &&
                prefs.preferences.getBoolean(Constants.KEY_AUTO_CONNECT, false) && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            // Sends the same action that checkNotificationPermission sends at the end of a manual
            // connect. The early return skips every later step, so the layout, receiverManager and
            // listeners are never set up on this path.
            sendServiceAction("v1");
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        vpnButtonCard = findViewById(R.id.vpnBtnCard);

        // Query the install referrer until one has been stored
        String referrer = prefs.preferences.getString(Constants.KEY_REFERRER, "");
        // The lookup runs only when no referrer is stored and the client id or the client token is
        // still missing. Once both credentials exist it is skipped even if the referrer is empty.
        if (referrer.isEmpty() && (prefs.preferences.getString(Constants.KEY_CLIENT_ID, "").isEmpty() || prefs.preferences.getString(Constants.KEY_CLIENT_TOKEN, "").isEmpty())) {
            checkReferrer();
        }
        // "c1" is sent on every full create; onResume sends "c2" on every resume, including the
        // one right after this create.
        sendServiceAction("c1");

        db = TordeRexApp.instance.database;

        receiverManager = new ReceiverManager(this);
        receiverManager.callback = new MainLocationListener(this);
        // The receiver is only built here. onResume registers it and onPause unregisters it, which
        // keeps each registration paired with one removal.
        receiverManager.receiver = receiverManager.new Receiver();

        findViewById(R.id.menu).setOnClickListener(new MenuClickListener(this, 0));
        vpnButtonCard.setOnClickListener(new SwitchClickListener(1, this));

        LocationsBottomSheet serverList = new LocationsBottomSheet();
        // The same sheet instance is handed to the click listener and given a location listener,
        // so a location picked in the sheet reaches this activity.
        findViewById(R.id.serverCard).setOnClickListener(new InvertClickListener(this, 0, serverList));
        serverList.locationListener = new MainLocationListener(this);

        final String cachedIp = prefs.getCachedIp();
        if (!cachedIp.isEmpty()) {
            // Runs on a plain background thread because it works with the cached IP off the UI
            // thread.
            new Thread(new ConnectTask(this, 2, cachedIp)).start();
        }

        // Draws the store's current state before the store's callbacks point at this activity.
        // Updates that arrive later come through the handlers set on the next lines.
        updateConnectionState(vpnStore.state);
        vpnStore.stateHandler = new ResultHandler(5, this);
        vpnStore.statusCallback = new StatusCallback(this);
        vpnStore.locationListener = new MainLocationListener(this);
        vpnStore.errorListener = new MainLocationListener(this);

        // Connect right away when launched with the connect extra
        if (getIntent().getBooleanExtra(Constants.EXTRA_CONNECT, false)) {
            // Lets a launcher intent connect directly, going through the same consent and
            // permission path as a tap on the VPN button.
            connectVpn();
        }

        UpdateState updateState = UpdateState.getInstance();
        UpdateComponent component;
        // Double-checked singleton under the factory's class lock. The first activity in the
        // process builds the component, and later creates reuse it. The application context is
        // preferred so the process-wide component doesn't hold this activity; the activity is used
        // only if that context is null.
        synchronized (UpdateManagerFactory.class) {
            if (UpdateManagerFactory.instance == null) {
                ModuleHolder holder = new ModuleHolder(0);
                Context applicationContext = getApplicationContext();
                ModuleHolder contextHolder = new ModuleHolder(applicationContext == null ? this : applicationContext);
                holder.contextModule = contextHolder;
                UpdateManagerFactory.instance = new UpdateComponent(contextHolder);
            }
            component = UpdateManagerFactory.instance;
        }
        (updateState.updateManager = (UpdateManager) component.provider.get())
                .requestUpdateInfo()
                .addSuccessListener(new UpdateInfoListener(updateState, 5, this));

        // Fetch the configuration from the API once a client id is stored
        if (!prefs.preferences.getString(Constants.KEY_CLIENT_ID, "").isEmpty()) {
            // The request carries a token from prefs, and the call is enqueued, so ConfigCallback
            // runs later and onCreate does not wait for it.
            ServerRequest data = new ServerRequest(prefs.getRequestToken());
            ((ApiService) ApiBuilder
                    .forBaseUrl(prefs.getApiUrl())
                    .build())
                    .fetchConfig(data)
                    .enqueue(new ConfigCallback(this));
        }

        // Show the policy dialog until it has been accepted
        if (!prefs.preferences.getBoolean(Constants.KEY_POLICY_ACCEPTED, false)) {
            policyDialog = new PolicySheet(this);
            View contentView = policyDialog.contentView;
            TextView policyView = contentView.findViewById(R.id.policyView);
            policyView.setMovementMethod(LinkMovementMethod.getInstance());
            // The policy text gets link movement, so links inside it can be tapped, and also has
            // its own click listener.
            policyView.setOnClickListener(new InvertClickListener(policyDialog, 2, policyView));
            contentView.findViewById(R.id.lowSpeedBtn).setOnClickListener(new ActionClickListener(4, policyDialog));
            contentView.findViewById(R.id.fullAccessBtn).setOnClickListener(new SwitchClickListener(5, policyDialog));
            PolicyCancelListener cancelListener = new PolicyCancelListener(policyDialog);
            Dialog dialog = policyDialog.dialog;
            dialog.setOnCancelListener(cancelListener);
            // Only the cancel listener can end the dialog without a button choice, because touches
            // outside it are ignored.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Binds to the install-referrer service and reports each outcome to ReferrerListener through
     * onSetupFinished, with a different code for each path. A client that is already connected,
     * with its service and connection set, reports 0 at once; states 1 and 3 report 3 without
     * binding. Every failure path before or during binding resets the client state to 0 first.
     */
    private void checkReferrer() {
        ReferrerClient referrerClient = new ReferrerClient(this);
        ReferrerListener referrerListener = new ReferrerListener(this, referrerClient);
        int state = referrerClient.state;
        // The fresh client's state, service and connection are read here, so what the constructor
        // sets decides which branch runs.
        if (state == 2 && referrerClient.service != null && referrerClient.connection != null) {
            Log.isLoggable("InstallReferrerClient", 2);
            referrerListener.onSetupFinished(0);
        } else if (state == 1 || state == 3) {
            Log.isLoggable("InstallReferrerClient", 5);
            referrerListener.onSetupFinished(3);
        } else {
            Log.isLoggable("InstallReferrerClient", 2);
            Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
            intent.setComponent(new ComponentName("com.android.vending",
                    "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
            Context context = referrerClient.context;
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            ServiceInfo serviceInfo;
            // Only the first resolved service is checked, and it must belong to the store package
            // and have a class name.
            if (services != null && !services.isEmpty() && (serviceInfo = services.get(0).serviceInfo) != null) {
                String packageName = serviceInfo.packageName;
                String name = serviceInfo.name;
                if ("com.android.vending".equals(packageName) && name != null) {
                    PackageManager packageManager = context.getPackageManager();
                    // Requires a Play Store version that provides the referrer service
                    boolean supported;
                    try {
                        // A missing store package is treated like a version that is too old, and
                        // both lead to the same code 2.
                        supported = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA).versionCode >= 80837300;
                    } catch (PackageManager.NameNotFoundException e) {
                        supported = false;
                    }
                    if (supported) {
                        Intent serviceIntent = new Intent(intent);
                        // The connection is saved on the client before binding so its callback can
                        // reach the listener. The result then arrives through that connection, not
                        // through a return value.
                        ReferrerClient.Connection connection = referrerClient.connection = referrerClient.new Connection(referrerListener);
                        boolean bound;
                        try {
                            bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                        } catch (SecurityException e) {
                            Log.isLoggable("InstallReferrerClient", 5);
                            // A bind refused by SecurityException reports code 4. A bind that
                            // simply returns false reports code 1 below.
                            referrerClient.state = 0;
                            referrerListener.onSetupFinished(4);
                            return;
                        }
                        if (bound) {
                            Log.isLoggable("InstallReferrerClient", 2);
                        } else {
                            Log.isLoggable("InstallReferrerClient", 5);
                            referrerClient.state = 0;
                            referrerListener.onSetupFinished(1);
                        }
                    } else {
                        Log.isLoggable("InstallReferrerClient", 5);
                        referrerClient.state = 0;
                        referrerListener.onSetupFinished(2);
                    }
                } else {
                    Log.isLoggable("InstallReferrerClient", 5);
                    referrerClient.state = 0;
                    referrerListener.onSetupFinished(2);
                }
            } else {
                referrerClient.state = 0;
                Log.isLoggable("InstallReferrerClient", 2);
                referrerListener.onSetupFinished(2);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dialogs still showing when the activity is destroyed are dismissed here so their windows
        // don't outlive it.
        if (policyDialog != null) {
            if (policyDialog.dialog != null) policyDialog.dialog.dismiss();
            if (policyDialog.secondaryDialog != null) policyDialog.secondaryDialog.dismiss();
        }
        if (dialogHolder != null) {
            if (dialogHolder.dialog != null) dialogHolder.dialog.dismiss();
        }
        // The process-wide store drops this screen's callbacks, unless a newer screen has set its own.
        if (vpnStore.locationListener instanceof MainLocationListener && ((MainLocationListener) vpnStore.locationListener).activity == this) {
            vpnStore.stateHandler = null;
            vpnStore.statusCallback = null;
            vpnStore.locationListener = null;
            vpnStore.errorListener = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Wall-clock time of the last pause. It stays -1 if the screen was never paused.
        pausedAt = System.currentTimeMillis();

        UpdateState updateState = UpdateState.getInstance();
        updateState.statusCallback = null; // Detach the status callback while paused

        // Unregister the receiver while paused
        if (receiverManager != null && receiverManager.receiver != null) {
            // Guarded because the auto-connect path in onCreate returns before receiverManager is
            // created.
            receiverManager.context.unregisterReceiver(receiverManager.receiver);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one after onCreate.
        sendServiceAction("c2");

        UpdateState updateState = UpdateState.getInstance();
        updateState.statusCallback = statusListener;

        View autoView = findViewById(R.id.autoConnectView);
        // INVISIBLE rather than GONE keeps the view's space in the layout whether auto-connect is
        // on or off.
        autoView.setVisibility(prefs.preferences.getBoolean(Constants.KEY_AUTO_CONNECT, false) ? View.VISIBLE : View.INVISIBLE);

        if (receiverManager.receiver != null) {
            receiverManager.context.registerReceiver(receiverManager.receiver, receiverManager.filter);
        }
    }

    @Override
    public final void onBackPressed() {
        // Finishes the screen directly instead of using the default back handling.
        finish();
    }

    public final void updateConnectionState(ConnectionState state) {
        // Repeating the current state redraws nothing, so callers can report the same state again
        // and again without cost.
        if (connectionState == state) return;
        connectionState = state;

        TextView ipStateTextView = findViewById(R.id.ipStateText);
        ImageView mapView = findViewById(R.id.mapView);
        TextView statusTextView = findViewById(R.id.statusView);
        TextView ipTextView = findViewById(R.id.serverIpView);
        ImageView vpnBtn = findViewById(R.id.vpnBtn);
        TextView vpnUiTextView = findViewById(R.id.vpnBtnText);
        ImageView vpnBtnConnecting = findViewById(R.id.vpnBtnConnecting);

        // Cases follow the enum's ordinal order. An ordinal with no case still updates
        // connectionState but leaves every view as it was.
        switch (state.ordinal()) {
            case 0: // Ordinals 0 and 3 share the disconnected look
            case 3:
                ipStateTextView.setTextColor(getColor(R.color.bad));
                ipStateTextView.setText(R.string.visible);
                mapView.setImageResource(R.drawable.vpn_off);
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(getString(R.string.disconnected));
                // Refreshes the shown IP in the background only when an IP was cached earlier.
                if (!prefs.getCachedIp().isEmpty()) {
                    new Thread(new IpCheckTask(this, 8, ipTextView)).start();
                }

                setTimerRunning(false);
                vpnBtn.setColorFilter(getColor(R.color.text_secondary), PorterDuff.Mode.SRC_IN);
                vpnUiTextView.setTextColor(getColor(R.color.text_secondary));
                vpnUiTextView.setText(R.string.btn_connect);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    vpnButtonCard.setOutlineSpotShadowColor(getColor(R.color.primary));
                vpnBtnConnecting.clearAnimation();
                vpnBtnConnecting.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ipStateTextView.setTextColor(getColor(R.color.good));
                ipStateTextView.setText(R.string.hidden);
                mapView.setImageResource(R.drawable.vpn_on);
                statusTextView.setVisibility(View.GONE);
                ipTextView.setText(getString(R.string.session));

                setTimerRunning(true);
                vpnBtn.setColorFilter(getColor(R.color.good), PorterDuff.Mode.SRC_IN);
                vpnUiTextView.setTextColor(getColor(R.color.good));
                vpnUiTextView.setText(R.string.btn_connected);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    vpnButtonCard.setOutlineSpotShadowColor(getColor(R.color.good));
                vpnBtnConnecting.clearAnimation();
                vpnBtnConnecting.setVisibility(View.INVISIBLE);
                break;
            // This branch neither stops the timer nor restores the status view's visibility. Both
            // stay as the previous state left them, and only the text changes.
            case 1:
                ipStateTextView.setTextColor(getColor(R.color.bad));
                ipStateTextView.setText(R.string.visible);
                mapView.setImageResource(R.drawable.vpn_off);
                statusTextView.setText(getString(R.string.loading));

                vpnBtn.setColorFilter(getColor(R.color.text_secondary), PorterDuff.Mode.SRC_IN);
                vpnUiTextView.setTextColor(getColor(R.color.text_secondary));
                vpnUiTextView.setText(R.string.btn_connection);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    vpnButtonCard.setOutlineSpotShadowColor(getColor(R.color.primary));
                vpnBtnConnecting.setVisibility(View.VISIBLE);
                // The animation is loaded afresh each time and set to repeat forever. Every other
                // branch calls clearAnimation to stop it.
                Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.connecting_rotation);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                vpnBtnConnecting.startAnimation(rotateAnim);
                break;
            // Only the map, status text and button change here; the visible/hidden label and the
            // timer keep their previous look.
            case 4:
                mapView.setImageResource(R.drawable.vpn_error);
                statusTextView.setText(R.string.error);
                vpnBtn.setColorFilter(getColor(R.color.bad), PorterDuff.Mode.SRC_IN);
                vpnUiTextView.setTextColor(getColor(R.color.bad));
                vpnUiTextView.setText(R.string.btn_reconnect);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    vpnButtonCard.setOutlineSpotShadowColor(getColor(R.color.bad));
                vpnBtnConnecting.clearAnimation();
                vpnBtnConnecting.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public final void showServerInfo(LocationItem location) {
        // A null location leaves the loading view showing.
        if (location == null) return;

        View loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        View rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        TextView ipTextView = findViewById(R.id.serverIpView);
        ImageView flagIcon = findViewById(R.id.flagIcon);
        TextView cityTextView = findViewById(R.id.cityText);
        TextView countryTextView = findViewById(R.id.countryText);
        ImageView pingIcon = findViewById(R.id.pingIcon);
        TextView pingTextView = findViewById(R.id.pingText);

        if (vpnStore.isActive()) {
            // While the store reports the VPN active, the server IP goes through showIpAddress,
            // which styles it as the new address. Otherwise it is written straight into the server
            // IP view.
            showIpAddress(location.ip);
        } else {
            ipTextView.setText(location.ip);
        }

        Resources resources = getResources();
        String flagName = location.iso.toLowerCase(Locale.ENGLISH);
        // "do" is a reserved word and can't be a resource name
        int identifier = resources.getIdentifier(flagName.equals("do") ? "do_" : flagName, "drawable", getPackageName());
        Drawable flag;
        try {
            flag = ServiceHelper.Drawables.getDrawable(this, identifier);
        } catch (Resources.NotFoundException e) {
            flag = null;
        }
        flagIcon.setImageDrawable(flag);
        countryTextView.setText(location.country);
        cityTextView.setText(location.city);

        // Ping icon colored by latency: up to 200 good, up to 500 fair, above 500 bad
        pingIcon.setVisibility(location.ping > 0 ? View.VISIBLE : View.GONE);
        // For example, a ping of 350 is above 200 but not above 500, so it is tinted fair. A ping
        // of 0 hides the icon and clears the text, but the color is still set to good.
        pingIcon.setColorFilter(getColor(location.ping > 500 ? R.color.bad : location.ping > 200 ? R.color.fair : R.color.good), PorterDuff.Mode.MULTIPLY);
        pingTextView.setText(location.ping > 0 ? getString(R.string.ping_ms, location.ping) : "");

        // Remember the selected server's country and flag
        prefs.preferences.edit().putString(Constants.KEY_COUNTRY, location.country).apply();
        prefs.preferences.edit().putString(Constants.KEY_FLAG, location.iso).apply();
    }

    /**
     * An empty or null message switches to the checking indicator and hides both IP views. Any
     * other text is shown, styled according to whether the store reports CONNECTED.
     */
    public final void showIpAddress(String ipMsg) {
        View newIpText = findViewById(R.id.newIpText);
        TextView ipTextView = findViewById(R.id.ipText);
        View ipCheckIndicator = findViewById(R.id.ipCheckIndicator);

        if (ipMsg == null || ipMsg.isEmpty()) {
            ipCheckIndicator.setVisibility(View.VISIBLE);
            newIpText.setVisibility(View.GONE);
            ipTextView.setVisibility(View.GONE);
            return;
        }

        ipCheckIndicator.setVisibility(View.GONE);
        ipTextView.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (vpnStore.state == ConnectionState.CONNECTED) {
            newIpText.setVisibility(View.VISIBLE);
            ipTextView.setTextColor(ServiceHelper.Colors.getColor(this, R.color.primary));
            params.setMargins(0, 0, 0, 0);
        } else {
            newIpText.setVisibility(View.GONE);
            ipTextView.setTextColor(ServiceHelper.Colors.getColor(this, R.color.text_primary));
            // Add left margin only for IPs longer than 15 chars
            int densityPx = (int) getResources().getDisplayMetrics().density;
            int phase = 60;
            // 15 characters is the length of the longest dotted IPv4 address, such as
            // 255.255.255.255. A 16-character string gets the margin, and a 15-character one gets
            // none.
            params.setMargins(ipMsg.length() <= 15 ? 0 : densityPx * phase, 0, 0, 0);
        }

        ipTextView.setLayoutParams(params);
        ipTextView.setText(ipMsg);
    }

    public final void connectVpn() {
        // The button shows the connecting look before consent is known. If the launch throws, it
        // is reset to disconnected below.
        updateConnectionState(ConnectionState.CONNECTING);
        // VpnService.prepare returns an Intent when the user still has to grant VPN consent, and
        // null when it is already granted. In that case the service can be started right away.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try {
                vpnPermissionLauncher.launch(intent);
            } catch (Exception e) {
                // Some ROMs don't support VPN
                updateConnectionState(ConnectionState.DISCONNECTED);
                Toast.makeText(this, getString(R.string.romNotSupportVpn), Toast.LENGTH_LONG).show();
            }
        } else {
            checkNotificationPermission();
        }
    }

    public final void setTimerRunning(boolean start) {
        Chronometer timer = findViewById(R.id.chronometer);
        if (start) {
            timer.setVisibility(View.VISIBLE);
            // UTC keeps a millisecond count from being shifted by the device's time zone when it
            // is formatted. For example, 3,725,000 ms prints as 01:02:05.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            timer.setOnChronometerTickListener(new TickListener(dateFormat));
            // A Chronometer measures from its base in SystemClock.elapsedRealtime time, so the
            // stored connect time is used in that timebase. A missing value falls back to 0.
            timer.setBase(prefs.preferences.getLong(Constants.KEY_CONNECTED_AT, 0L));
            timer.start();
        } else {
            timer.stop();
            timer.setVisibility(View.GONE);
        }
    }


    public final void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String perm = Manifest.permission.POST_NOTIFICATIONS;
            // requestPermissions is asynchronous, so the request is only shown. The service action
            // on the next lines is sent whether or not the user grants it.
            if (ServiceHelper.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{perm}, 101);
            }
        }
        sendServiceAction("v1");
    }

    public final void sendServiceAction(String action) {
        Intent intent = new Intent(this, TordeRexService.class);
        intent.setAction(action);
        // Started as a foreground service so the action can be delivered even when the app isn't
        // allowed to start background services.
        ServiceHelper.startForegroundService(this, intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12345 with RESULT_OK finishes an update, using the manager and token
        // stored in UpdateState. Any other result goes straight to super.
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            UpdateState updateState = UpdateState.getInstance();
            UpdateManager updateManager = updateState.updateManager;
            if (updateManager != null) {
                updateManager.finishUpdate(updateState.updateToken);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
