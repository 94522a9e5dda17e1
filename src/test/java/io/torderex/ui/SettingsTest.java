package io.torderex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.vpn.support.AppItem;
import app.vpn.support.AppPreferences;
import app.vpn.support.AppsAdapter;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.NamedCounter;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.data.models.ExcludeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J14 settings, J15 excluded IPs, J16 excluded apps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private TordeRexApp app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = TordeRexApp.instance;
        prefs = new AppPreferences(app).sharedPreferences;
        AppsAdapter.installedApps = null;
        // Building the database binds Room's invalidation service, which Robolectric lists first.
        shadowOf(app).clearStartedServices();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Room does no I/O on the main thread, which is the test's. */
    private static void offMain(Runnable write) throws InterruptedException {
        Thread thread = new Thread(write);
        thread.start();
        thread.join();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsStoreSettingsShowSplitRowsAndSummaries() throws Exception {
        install("a.alpha", "Alpha");
        offMain(() -> {
            app.database.logDao().insert(new NamedCounter("10.1.1.1"));
            app.database.excludeDao().insert(new ExcludeApp("a.alpha"));
        });
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView ips = activity.findViewById(R.id.excludedIps), apps = activity.findViewById(R.id.excludedApps);
        waitFor(() -> ips.getText().toString().equals("10.1.1.1") && apps.getText().toString().equals("Alpha"));

        activity.findViewById(R.id.vibrateSwitchLayout).performClick();
        activity.findViewById(R.id.autoConnectSwitchLayout).performClick();
        activity.findViewById(R.id.bypassLocalTrafficSwitchLayout).performClick();
        assertFalse(prefs.getBoolean(Constants.KEY_VIBRATE, true));
        assertTrue(prefs.getBoolean(Constants.KEY_AUTO_CONNECT, false));
        assertTrue(prefs.getBoolean(Constants.KEY_BYPASS_LOCAL_TRAFFIC, false));

        View ipRow = activity.findViewById(R.id.excludeIpLayout), appRow = activity.findViewById(R.id.excludeAppsLayout);
        assertEquals(View.GONE, ipRow.getVisibility());
        activity.findViewById(R.id.splitTunnelingSwitchLayout).performClick();
        assertTrue(activity.prefs.isSplitTunnelEnabled());
        assertEquals(View.VISIBLE, ipRow.getVisibility());
        assertEquals(View.VISIBLE, appRow.getVisibility());
        activity.findViewById(R.id.splitTunnelingSwitchLayout).performClick();
        assertFalse(activity.prefs.isSplitTunnelEnabled());
        assertEquals(View.GONE, appRow.getVisibility());

        TextView title = activity.findViewById(R.id.splitAppsTitle);
        activity.findViewById(R.id.splitAppsInvertImg).performClick();
        assertTrue(prefs.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false));
        assertEquals(activity.getString(R.string.settingsAllowedApps), title.getText().toString());
        activity.findViewById(R.id.splitAppsInvertImg).performClick();
        assertEquals(activity.getString(R.string.settingsExcludedApps), title.getText().toString());
        // Disconnected: nothing to reconnect, so no prompt.
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.theme).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt(Constants.KEY_NIGHT_MODE, 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void reconnectOfferedOnlyWhenConnectedAndSendsV4() {
        app.vpnStateStore.state = ConnectionState.CONNECTED;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.killSwitchLayout).performClick();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.hideNotificationLayout).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadow.getNextStartedActivity().getAction());
        activity.findViewById(R.id.excludeAppsLayout).performClick();
        assertEquals(SettingsExcludeAppsActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            assertNull(ShadowDialog.getLatestDialog());
            activity.findViewById(R.id.excludeIpLayout).performClick();
            ShadowActivity.IntentForResult ipScreen = shadow.getNextStartedActivityForResult();
            assertEquals(SettingsExcludeIpsActivity.class.getName(), ipScreen.intent.getComponent().getClassName());
            shadow.receiveResult(ipScreen.intent, result, null);
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v4", shadowOf(app).getNextStartedService().getAction());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.reconnect, 0);
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void excludedIpsRejectInvalidAndDuplicateAddAndRemove() throws Exception {
        SettingsExcludeIpsActivity activity = Robolectric.buildActivity(SettingsExcludeIpsActivity.class).setup().get();
        EditText field = activity.ipInputLayout.getEditText();
        field.setText("10.0.0");
        activity.findViewById(R.id.addIpBtn).performClick();
        assertEquals(activity.getString(R.string.inputIpAddressErrorInvalid), activity.ipInputLayout.getError().toString());

        field.setText("10.0.0.1");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.adapter.getItemCount() == 1);
        assertEquals("10.0.0.1", activity.adapter.items.get(0).name);
        assertEquals("", field.getText().toString());

        field.setText("10.0.0.1");
        activity.findViewById(R.id.addIpBtn).performClick();
        assertEquals(activity.getString(R.string.excludeAlreadyExcluded), activity.ipInputLayout.getError().toString());

        row(activity.findViewById(R.id.recyclerItems), 0).findViewById(R.id.removeBtn).performClick();
        waitFor(() -> activity.adapter.getItemCount() == 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static List<String> labels(SettingsExcludeAppsActivity activity) {
        List<String> labels = new ArrayList<>();
        for (AppItem item : activity.appsAdapter.items) {
            labels.add(item.label);
        }
        return labels;
    }

    @Test
    public void excludedAppsListedUnderHeadersAndToggled() throws Exception {
        install("b.beta", "Beta");
        install("a.alpha", "Alpha");
        prefs.edit().putBoolean(Constants.KEY_SPLIT_APPS_INVERTED, true).commit();
        SettingsExcludeAppsActivity activity = Robolectric.buildActivity(SettingsExcludeAppsActivity.class).setup().get();
        assertEquals("Allowed apps", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        List<String> none = List.of("Allowed apps", "No apps chosen", "Installed apps", "Alpha", "Beta");
        waitFor(() -> activity.progressIndicator.getVisibility() == View.GONE && labels(activity).equals(none));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        row(list, 3).performClick();
        waitFor(() -> labels(activity).equals(List.of("Allowed apps", "Alpha", "Installed apps", "Beta")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        row(list, 1).performClick();
        waitFor(() -> labels(activity).equals(none));
    }
}
