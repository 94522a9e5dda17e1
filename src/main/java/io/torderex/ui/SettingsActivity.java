/*
 * Builds the settings screen. It reads each stored preference into its switch or label, attaches a
 * click listener to each row, and observes the excluded-IP and excluded-app tables to keep their
 * summaries current. The two result launchers are created in the constructor and handled by
 * callbacks that receive this activity. showReconnectDialog offers a reconnect only while the VPN
 * is connected. getAppLabel turns a package name into a display label, and sendVpnIntent sends an
 * action to the VPN service. onDestroy closes any dialog held in dialogHolder.
 */
package io.torderex.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.vpn.support.ActivityCallback;
import app.vpn.support.AppPreferences;
import app.vpn.support.BaseActivity;
import app.vpn.support.ClickListener;
import app.vpn.support.Constants;
import app.vpn.support.ExcludedAppsObserver;
import app.vpn.support.ExcludedIpsObserver;
import app.vpn.support.InvertClickListener;
import app.vpn.support.LoadAppsTask;
import app.vpn.support.MenuItemListener;
import app.vpn.support.NavigationClickListener;
import app.vpn.support.ReconnectClickListener;
import app.vpn.support.ResultHandler;
import app.vpn.support.ServiceHelper;
import app.vpn.support.SplitTunnelingClickListener;
import app.vpn.support.SwitchRowListener;
import app.vpn.support.SwitchToggleListener;
import app.vpn.support.ThemeClickListener;
import app.vpn.support.ThemeDialog;
import app.vpn.support.VpnStateStore;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.data.db.AppDB;
import io.torderex.vpn.TordeRexService;

public class SettingsActivity extends BaseActivity {

    public static final int DEFAULT_FLAG;

    /**
     * Created in onCreate, and each switch's starting state is read from its sharedPreferences.
     */
    public AppPreferences prefs;
    public AppDB database;
    /**
     * Both the holder and its dialog can be null, so onDestroy checks each before dismissing.
     */
    public ThemeDialog dialogHolder;

    public int pendingRequest = 0;
    public int settingsRevision = 0;

    public final ActivityResultLauncher<Intent> vpnPrepareLauncher;
    public final ActivityResultLauncher<Intent> appPickerLauncher;
    public VpnStateStore connectionState;

    static {
        DEFAULT_FLAG = 0;
    }

    public SettingsActivity() {
        StartActivityForResult prepVpnResultContract = new StartActivityForResult();
        // Registration happens in the constructor, before the activity is started, as the Activity
        // Result API requires. A later registration would throw.
        this.vpnPrepareLauncher = this.registerForActivityResult(new ResultHandler(6, this), prepVpnResultContract);
        StartActivityForResult appPickerResultContract = new StartActivityForResult();
        this.appPickerLauncher = this.registerForActivityResult(new ActivityCallback(7, this), appPickerResultContract);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(2, this));

        this.prefs = new AppPreferences(this);
        // Shared VPN state from the app singleton, which showReconnectDialog reads.
        this.connectionState = TordeRexApp.instance.vpnStateStore;
        toolbar.setOnMenuItemClickListener(new MenuItemListener(9, this));

        View hideNotificationLayout = this.findViewById(R.id.hideNotificationLayout);
        // The hide-notification row is made visible and clickable only on API 26 (Android 8.0) and
        // later. On older versions it keeps the visibility from the layout and gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hideNotificationLayout.setVisibility(View.VISIBLE);

            hideNotificationLayout.setOnClickListener(new ClickListener(this, 0));
        }

        MaterialSwitch vibrateSwitch = this.findViewById(R.id.vibrateSwitch);
        // Defaults differ by key: vibration is on when never written, while auto-connect,
        // local-traffic bypass and inverted split apps are off.
        vibrateSwitch.setChecked(this.prefs.sharedPreferences.getBoolean(Constants.KEY_VIBRATE, true));

        View vibrateSwitchLayout = this.findViewById(R.id.vibrateSwitchLayout);
        // The whole row is the click target, and the listener is handed the switch along with this
        // activity.
        vibrateSwitchLayout.setOnClickListener(new SwitchRowListener(this, vibrateSwitch, 0));

        MaterialSwitch autoConnectSwitch = this.findViewById(R.id.autoConnectSwitch);
        autoConnectSwitch.setChecked(this.prefs.sharedPreferences.getBoolean(Constants.KEY_AUTO_CONNECT, false));

        View autoConnectLayout = this.findViewById(R.id.autoConnectSwitchLayout);
        autoConnectLayout.setOnClickListener(new SwitchToggleListener(this, 1, autoConnectSwitch));

        View theme = this.findViewById(R.id.theme);
        theme.setOnClickListener(new ThemeClickListener(0, this));

        View killSwitchLayout = this.findViewById(R.id.killSwitchLayout);
        killSwitchLayout.setOnClickListener(new ClickListener(this, 1));

        MaterialSwitch bypassLocalTrafficSwitch = this.findViewById(R.id.bypassLocalTrafficSwitch);
        bypassLocalTrafficSwitch.setChecked(this.prefs.sharedPreferences.getBoolean(Constants.KEY_BYPASS_LOCAL_TRAFFIC, false));

        View bypassLocalTrafficSwitchLayout = this.findViewById(R.id.bypassLocalTrafficSwitchLayout);
        bypassLocalTrafficSwitchLayout.setOnClickListener(new SwitchRowListener(this, bypassLocalTrafficSwitch, 1));

        ScrollView scrollView = this.findViewById(R.id.scrollView);
        MaterialSwitch splitTunnelingSwitch = this.findViewById(R.id.splitTunnelingSwitch);
        View excludeIpLayout = this.findViewById(R.id.excludeIpLayout);
        View excludeAppsLayout = this.findViewById(R.id.excludeAppsLayout);

        // With split tunneling off, both exclusion rows are
        // hidden and take no space. The switch listener gets the same views so it can change them
        // later.
        int visibility = this.prefs.isSplitTunnelingEnabled() ? View.VISIBLE : View.GONE;
        excludeIpLayout.setVisibility(visibility);
        excludeAppsLayout.setVisibility(visibility);
        splitTunnelingSwitch.setChecked(this.prefs.isSplitTunnelingEnabled());

        View splitTunnelingSwitchLayout = this.findViewById(R.id.splitTunnelingSwitchLayout);
        // The listener gets both exclusion rows, the scroll view and the switch, the same views
        // whose starting state was set just above.
        splitTunnelingSwitchLayout.setOnClickListener(new SplitTunnelingClickListener(this, excludeIpLayout, excludeAppsLayout, scrollView, splitTunnelingSwitch));

        excludeIpLayout.setOnClickListener(new ThemeClickListener(1, this));

        excludeAppsLayout.setOnClickListener(new ClickListener(this, 2));
        TextView excludedIpsTextView = this.findViewById(R.id.excludedIps);
        TextView excludedAppsTextView = this.findViewById(R.id.excludedApps);
        this.database = TordeRexApp.instance.database;
        // Both observers are bound to this activity's lifecycle and stop when it is destroyed.
        // excludeIpDao feeds the excluded-IP summary and excludeDao feeds the excluded-app summary.
        this.database.excludeIpDao().getAll().observe(this, new ExcludedIpsObserver(this, excludedIpsTextView));
        this.database.excludeDao().getAll().observe(this, new ExcludedAppsObserver(this, excludedAppsTextView));

        TextView splitAppsTitle = this.findViewById(R.id.splitAppsTitle);
        // The title follows the inverted flag, showing the allowed-apps text when it is true and
        // the excluded-apps text otherwise. The exclude-apps screen picks its toolbar title the
        // same way.
        boolean inverted = this.prefs.sharedPreferences.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false);
        int textId;
        if (inverted) {
            textId = R.string.settingsAllowedApps;
        } else {
            textId = R.string.settingsExcludedApps;
        }

        String title = this.getString(textId);
        splitAppsTitle.setText(title);

        View splitAppsInvertImg = this.findViewById(R.id.splitAppsInvertImg);
        // The invert button is handed the title view as well as this activity.
        splitAppsInvertImg.setOnClickListener(new InvertClickListener(this, 1, splitAppsTitle));
        // App loading starts on a background thread only after every view and listener above is
        // set up.
        new Thread(new LoadAppsTask(9, this)).start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.dialogHolder != null) {
            AppCompatDialog dialog = this.dialogHolder.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    public final void showReconnectDialog() {
        // With no live connection there is nothing to reconnect, so no dialog appears and the
        // method returns quietly.
        if (!this.connectionState.isConnected()) {
            return;
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, 0);
        String reconnectToApplySettings = this.getString(R.string.settingsReconnectToApplySettingsDialogContent);
        builder.setMessage(reconnectToApplySettings);
        String dialogCancel = this.getString(R.string.dialog_cancel);
        // A null listener makes the cancel button just close the dialog.
        builder.setNegativeButton(dialogCancel, null);
        String reconnectNow = this.getString(R.string.reconnect_now);
        builder.setPositiveButton(reconnectNow, new ReconnectClickListener(this));
        builder.show();
    }

    /**
     * Returns the label of the installed app for a package name, or an empty string when the
     * package is not installed, because NameNotFoundException is swallowed.
     */
    public final String getAppLabel(String packageName) {
        String label = "";
        PackageManager pm = this.getPackageManager();

        try {
            // Flags 0 asks for the basic application info only, with no extra metadata.
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            if (ai != null) {
                label = pm.getApplicationLabel(ai).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return label;
    }

    public final void sendVpnIntent() {
        Intent intent = new Intent(this, TordeRexService.class);
        intent.setAction("v4");
        // The service is named by class, and the action string is the only data the intent
        // carries.
        ServiceHelper.startService(this, intent);
    }
}
