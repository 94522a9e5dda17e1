/*
 * Drives SettingsActivity and its two sub-screens, SettingsExcludeIpsActivity and
 * SettingsExcludeAppsActivity, under Robolectric. It checks what each row writes to the shared
 * preferences and which screens or dialogs it opens. Packages are installed through the shadow
 * package manager and excluded rows are inserted into the database before a screen is built,
 * because the screens read both as they start. Summaries and adapter contents load asynchronously,
 * so they are checked with await. RecyclerView rows are reached through row(), which lays the list
 * out first.
 */
package io.torderex.ui;

import static app.vpn.support.Constants.*;
import static io.torderex.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.*;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.vpn.support.*;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.data.models.ExcludeApp;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The settings, excluded IPs and excluded apps screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final TordeRexApp app = TordeRexApp.instance;
    private final SharedPreferences prefs = new AppPreferences(app).sharedPreferences;

    @Before
    public void setUp() {
        // installedApps is a static field of AppsAdapter. Clearing it before each test keeps an
        // app list from an earlier test out of this one.
        AppsAdapter.installedApps = null;
    }

    private void install(String pkg, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label the package manager reports, so it becomes the app's
        // shown name.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition returns null. A 1080 × 1920 frame holds the few rows
        // these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void rowsStoreSettingsShowSplitRowsAndSummaries() {
        install("a.alpha", "Alpha");
        // A SpannableString label checks that a CharSequence that is not a String still shows as
        // plain "Beta".
        install("b.beta", new SpannableString("Beta"));
        off(() -> {
            app.database.excludeIpDao().insert(new ExcludeIp("10.1.1.1"));
            app.database.excludeDao().insert(new ExcludeApp("a.alpha"));
            app.database.excludeDao().insert(new ExcludeApp("b.beta"));
        });
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The app summary joins labels with ", " in label order, giving "Alpha, Beta".
        await(() -> text(activity, R.id.excludedIps).equals("10.1.1.1") && text(activity, R.id.excludedApps).equals("Alpha, Beta"));

        // Each row click flips its switch away from the default: vibrate goes from on to off,
        // while auto-connect and local-traffic bypass go from off to on.
        click(activity, R.id.vibrateSwitchLayout);
        click(activity, R.id.autoConnectSwitchLayout);
        click(activity, R.id.bypassLocalTrafficSwitchLayout);
        assertFalse(prefs.getBoolean(KEY_VIBRATE, true));
        assertTrue(prefs.getBoolean(KEY_AUTO_CONNECT, false));
        assertTrue(prefs.getBoolean(KEY_BYPASS_LOCAL_TRAFFIC, false));

        View ipRow = activity.findViewById(R.id.excludeIpLayout), appRow = activity.findViewById(R.id.excludeAppsLayout);
        // The exclude rows stay hidden until split tunnelling is turned on, and hide again when it
        // is turned off.
        assertEquals(View.GONE, ipRow.getVisibility());
        click(activity, R.id.splitTunnelingSwitchLayout);
        assertTrue(activity.prefs.isSplitTunnelEnabled());
        assertEquals(View.VISIBLE, ipRow.getVisibility());
        assertEquals(View.VISIBLE, appRow.getVisibility());
        click(activity, R.id.splitTunnelingSwitchLayout);
        assertFalse(activity.prefs.isSplitTunnelEnabled());
        assertEquals(View.GONE, appRow.getVisibility());

        // The invert icon flips KEY_SPLIT_APPS_INVERTED and swaps the title between allowed apps
        // and excluded apps.
        click(activity, R.id.splitAppsInvertImg);
        assertTrue(prefs.getBoolean(KEY_SPLIT_APPS_INVERTED, false));
        assertEquals(activity.getString(R.string.settingsAllowedApps), text(activity, R.id.splitAppsTitle));
        click(activity, R.id.splitAppsInvertImg);
        assertEquals(activity.getString(R.string.settingsExcludedApps), text(activity, R.id.splitAppsTitle));
        // Disconnected: nothing to reconnect, so no prompt.
        assertNull(ShadowDialog.getLatestDialog());

        click(activity, R.id.theme);
        // Item 2 of the theme list stores MODE_NIGHT_YES and applies it as the default night mode.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs.getInt(KEY_NIGHT_MODE, 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is process-wide, so it is set back to follow the system before
        // the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void reconnectOfferedOnlyWhenConnectedAndSendsV4() {
        // The state is written straight to the field, so the screen starts as if already
        // connected.
        app.vpnStateStore.state = ConnectionState.CONNECTED;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.killSwitchLayout);
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadow.getNextStartedActivity().getAction());
        click(activity, R.id.hideNotificationLayout);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadow.getNextStartedActivity().getAction());
        click(activity, R.id.excludeAppsLayout);
        assertEquals(SettingsExcludeAppsActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A cancelled result from the IP screen leaves no dialog. Only RESULT_OK, a change made
        // while connected, brings up the reconnect prompt.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            assertNull(ShadowDialog.getLatestDialog());
            click(activity, R.id.excludeIpLayout);
            ShadowActivity.IntentForResult ipScreen = shadow.getNextStartedActivityForResult();
            assertEquals(SettingsExcludeIpsActivity.class.getName(), ipScreen.intent.getComponent().getClassName());
            shadow.receiveResult(ipScreen.intent, result, null);
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Accepting the prompt sends v4 to the service.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(List.of("v4"), actions());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.reconnect, 0);
        // The toolbar's reconnect item, run just above, opens a new dialog instead of showing the
        // earlier prompt again.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void excludedIpsRejectInvalidAndDuplicateAddAndRemove() {
        SettingsExcludeIpsActivity activity = Robolectric.buildActivity(SettingsExcludeIpsActivity.class).setup().get();
        EditText field = activity.ipInputLayout.getEditText();
        // "10.0.0" has only three parts, so the add button sets the invalid-address error.
        field.setText("10.0.0");
        click(activity, R.id.addIpBtn);
        assertEquals(activity.getString(R.string.inputIpAddressErrorInvalid), activity.ipInputLayout.getError().toString());

        field.setText("10.0.0.1");
        // The keyboard's done action adds the address just as the add button does, and the field
        // is cleared afterwards.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> activity.adapter.getItemCount() == 1);
        assertEquals("10.0.0.1", activity.adapter.items.get(0).ip);
        assertEquals("", field.getText().toString());

        field.setText("10.0.0.1");
        click(activity, R.id.addIpBtn);
        // An address already in the list is refused with the already-excluded error.
        assertEquals(activity.getString(R.string.excludeAlreadyExcluded), activity.ipInputLayout.getError().toString());

        // Removing the only row empties the list, and the change sets RESULT_OK for the settings
        // screen.
        row(activity.findViewById(R.id.recyclerItems), 0).findViewById(R.id.removeBtn).performClick();
        await(() -> activity.adapter.getItemCount() == 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static List<String> labels(SettingsExcludeAppsActivity activity) {
        // The labels include the section headers and the placeholder row, so each comparison
        // covers the whole layout of the list.
        return activity.appsAdapter.items.stream().map(item -> item.label).collect(Collectors.toList());
    }

    @Test
    public void excludedAppsListedUnderHeadersAndToggled() {
        install("b.beta", "Beta");
        install("a.alpha", "Alpha");
        // Inverted mode turns the screen into an allowed-apps list.
        prefs.edit().putBoolean(KEY_SPLIT_APPS_INVERTED, true).commit();
        SettingsExcludeAppsActivity activity = Robolectric.buildActivity(SettingsExcludeAppsActivity.class).setup().get();
        assertEquals("Allowed apps", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // With nothing chosen yet, the allowed section shows a placeholder. Installed apps follow
        // in label order, even though Beta was installed first.
        List<String> none = List.of("Allowed apps", "No apps chosen", "Installed apps", "Alpha", "Beta");
        await(() -> activity.progressIndicator.getVisibility() == View.GONE && labels(activity).equals(none));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Position 3 is Alpha. Choosing it moves Alpha under the allowed header, drops the
        // placeholder and sets RESULT_OK.
        row(list, 3).performClick();
        await(() -> labels(activity).equals(List.of("Allowed apps", "Alpha", "Installed apps", "Beta")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Alpha now sits at position 1; clicking it sends it back and the placeholder returns.
        row(list, 1).performClick();
        await(() -> labels(activity).equals(none));
    }
}
