/*
 * Drives MainActivity under Robolectric against StubServer, checking how the screen, its connect
 * button, menu and dialogs follow VpnStateStore and the shared preferences. Each test writes
 * preferences or database rows before launching, because the screen reads them while it starts.
 * State changes go through store.setState and are followed by idle(0) or await before any
 * assertion, since the views update from posted work. The service actions the screen sends are
 * read back with actions(), which a test also calls once beforehand so that only the actions of
 * the next steps are compared.
 */
package io.torderex.ui;

import static app.vpn.support.ConnectionState.*;
import static app.vpn.support.Constants.*;
import static io.torderex.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.View;
import android.widget.*;
import app.vpn.support.*;
import com.google.gson.*;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.stub.StubServer;
import java.io.InputStreamReader;
import java.net.*;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The main screen, its button, dialogs and launch checks as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String SERVERS = "{\"data\":{\"servers\":[{\"host\":\"127.0.0.3\"}]}}";
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000, used to age RATE_REFERENCE_TIME.
     */
    private static final long DAY = 86_400_000L;
    private final TordeRexApp app = TordeRexApp.instance;
    private final VpnStateStore store = app.vpnStateStore;
    private final SharedPreferences prefs = new AppPreferences(app).preferences;

    @Before
    public void setUp() {
        StubServer.start();
        // Marks the policy as accepted so that launches skip the policy sheet. The policy test
        // removes the key to bring the sheet back.
        prefs.edit().putBoolean(KEY_POLICY_ACCEPTED, true).commit();
    }

    private MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume. idle(0) runs before it is
        // returned, so the caller sees the screen after that step.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    /** A new account at the stand-in backend: its id and token. */
    private static String[] register() throws Exception {
        // setDoOutput(true) together with the written body sends the empty JSON object as a POST.
        // The reply's account object, under JSON_DATA then JSON_ACCOUNT, carries the id and the
        // token.
        HttpURLConnection c = (HttpURLConnection) new URL(API_URLS[0] + "register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{}".getBytes());
        JsonObject account = JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject()
                .getAsJsonObject(JSON_DATA).getAsJsonObject(JSON_ACCOUNT);
        return new String[]{account.get(KEY_ACCOUNT_ID).getAsString(), account.get(KEY_ACCOUNT_TOKEN).getAsString()};
    }

    @Test
    public void looksFollowTheStoreWithServerCardIpLineAndTimer() {
        // The row must be in the database before launch. Its ping of 350 is shown on the card as
        // "350 ms".
        off(() -> app.database.serverDao().updateAll(List.of(server("de", "Germany", "Berlin", "127.0.0.3", 350, false))));
        // The connection started 3,661,000 ms ago, which is 3661 s or 1 h 1 min 1 s. The timer
        // therefore reads 01:01:0x once it ticks, and only that prefix is checked because a few
        // seconds may pass.
        long connectedAt = SystemClock.elapsedRealtime() - 3_661_000L;
        prefs.edit().putString(KEY_SERVER, "127.0.0.3").putLong(KEY_CONNECTED_AT, connectedAt).commit();
        MainActivity a = launch(null);
        // The card fills in after an asynchronous database read, so the country is awaited before
        // the other fields are checked.
        await(() -> "Germany".equals(text(a, R.id.countryText)));
        assertEquals("Berlin", text(a, R.id.cityText));
        assertEquals("350 ms", text(a, R.id.pingText));
        assertNotNull(((ImageView) a.findViewById(R.id.flagIcon)).getDrawable());

        // Row i holds the button text and the IP-state text for ConnectionState.values()[i]. Row 0
        // is empty because the loop starts at 1, so the table must keep the enum's order.
        int[][] looks = {{}, {R.string.btn_connection, R.string.visible}, {R.string.btn_connected, R.string.hidden},
                {R.string.btn_connect, R.string.visible}, {R.string.btn_reconnect, R.string.visible}};
        for (int i = 1; i < looks.length; i++) {
            ConnectionState state = ConnectionState.values()[i];
            store.setState(state);
            idle(0);
            assertEquals(app.getString(looks[i][0]), text(a, R.id.vpnBtnText));
            assertEquals(app.getString(looks[i][1]), text(a, R.id.ipStateText));
            if (state == CONNECTING) {
                assertNotNull(a.findViewById(R.id.vpnBtnConnecting).getAnimation());
            } else if (state == CONNECTED) {
                Chronometer timer = a.findViewById(R.id.chronometer);
                assertEquals(connectedAt, timer.getBase());
                // Calling the tick listener directly formats the elapsed time without waiting for
                // the real clock.
                timer.getOnChronometerTickListener().onChronometerTick(timer);
                assertTrue(timer.getText().toString().startsWith("01:01:0"));
                assertEquals(app.getString(R.string.session), text(a, R.id.serverIpView));
                // setIp is followed by idle(0) so that the posted update reaches ipText.
                store.setIp("10.1.2.3");
                idle(0);
                assertEquals("10.1.2.3", text(a, R.id.ipText));
                assertEquals(View.VISIBLE, a.findViewById(R.id.newIpText).getVisibility());
            } else if (state == PAUSE) {
                assertEquals(app.getString(R.string.disconnected), text(a, R.id.statusView));
                assertEquals(View.GONE, a.findViewById(R.id.chronometer).getVisibility());
                // The server address returns to serverIpView only after an asynchronous step, so
                // it is awaited.
                await(() -> "127.0.0.3".equals(text(a, R.id.serverIpView)));
            }
        }
        // The last state the loop sets, values()[4], leaves the status line showing the error
        // text.
        assertEquals(app.getString(R.string.error), text(a, R.id.statusView));
    }

    @Test
    public void autoConnectLaunchClosesAndConnectExtraConnects() {
        prefs.edit().putBoolean(KEY_AUTO_CONNECT, true).commit();
        // With auto-connect on, create() alone is enough: the activity finishes at once and v1 is
        // the only action sent.
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
        assertEquals(List.of("v1"), actions());
        prefs.edit().putBoolean(KEY_AUTO_CONNECT, false).commit();
        // EXTRA_REQUEST_PERMISSION makes the launch start a for-result activity straight away,
        // while the button shows btn_connection.
        MainActivity a = launch(new Intent(app, MainActivity.class).putExtra(EXTRA_REQUEST_PERMISSION, true));
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.btn_connection), text(a, R.id.vpnBtnText));
    }

    @Test
    public void buttonWarnsConnectsAfterConsentAndDisconnects() {
        MainActivity a = launch(null);
        View button = a.findViewById(R.id.vpnBtnCard);
        button.performClick();
        // With no stored server list, the click stops at the serverError toast.
        assertEquals(app.getString(R.string.serverError), ShadowToast.getTextOfLatestToast());
        // Without an active network the toast becomes check_connection, even though the server
        // list is still empty.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());

        prefs.edit().putString(KEY_SERVER_LIST, SERVERS).commit();
        // Drops the earlier actions so that the check after the loop sees only the consent rounds.
        actions();
        // Each click shows btn_connection and starts the consent activity. A cancelled result
        // sends nothing and only RESULT_OK sends v1, so both rounds together yield a single v1.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            button.performClick();
            assertEquals(app.getString(R.string.btn_connection), text(a, R.id.vpnBtnText));
            ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
            assertNotNull(consent);
            shadowOf(a).receiveResult(consent.intent, result, null);
        }
        assertEquals(List.of("v1"), actions());

        // Once the state is connected, a click sends v2 and the button falls back to btn_connect.
        store.setState(CONNECTED);
        idle(0);
        button.performClick();
        assertEquals(List.of("v2"), actions());
        assertEquals(app.getString(R.string.btn_connect), text(a, R.id.vpnBtnText));
    }

    @Test
    public void ratingDialogOnlyWhenDue() {
        long now = System.currentTimeMillis();
        // A reference time 4 days back is not yet due, so the disconnect click shows no dialog.
        prefs.edit().putString(KEY_SERVER_LIST, SERVERS).putBoolean(RATE_PROMPT_ENABLED, true)
                .putLong(RATE_REFERENCE_TIME, now - 4 * DAY).commit();
        store.setState(CONNECTED);
        MainActivity a = launch(null);
        View button = a.findViewById(R.id.vpnBtnCard);
        button.performClick();
        assertNull(a.dialogHolder);

        // At 6 days back the prompt is due. The state is set to CONNECTED again because the
        // earlier click disconnected.
        prefs.edit().putLong(RATE_REFERENCE_TIME, now - 6 * DAY).commit();
        store.setState(CONNECTED);
        int reports = StubServer.hits("/api/rate");
        button.performClick();
        RatingDialog rating = a.dialogHolder;
        assertTrue(rating.dialog.isShowing());
        // RATE_PROMPT_TIME is stored when the prompt shows, and one report reaches /api/rate.
        assertTrue(prefs.getLong(RATE_PROMPT_TIME, 0) >= now);
        await(() -> StubServer.hits("/api/rate") == reports + 1);
        View v = rating.dialogView;
        // A two-star rating opens the feedback form. Sending it moves to the done panel, whose
        // button closes the dialog.
        v.findViewById(R.id.star_2).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.feedbackLayout).getVisibility());
        v.findViewById(R.id.sendFeedbackBtn).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.doneLayout).getVisibility());
        v.findViewById(R.id.doneBtn).performClick();
        assertFalse(rating.dialog.isShowing());

        // The fresh RATE_PROMPT_TIME keeps a further click from showing another prompt, even with
        // the holder cleared.
        a.dialogHolder = null;
        store.setState(CONNECTED);
        button.performClick();
        assertNull(a.dialogHolder);
    }

    @Test
    public void policySheetStoresTheAnswerAndCancelCloses() {
        prefs.edit().remove(KEY_POLICY_ACCEPTED).commit();
        MainActivity a = launch(null);
        // Without the accepted key, the sheet shows at launch.
        assertTrue(a.policyDialog.dialog.isShowing());
        // lowSpeedBtn stores acceptance with low speed set to true and closes the sheet, so a
        // later launch has no policyDialog.
        a.policyDialog.contentView.findViewById(R.id.lowSpeedBtn).performClick();
        assertTrue(prefs.getBoolean(KEY_POLICY_ACCEPTED, false));
        assertTrue(prefs.getBoolean(KEY_LOW_SPEED, false));
        assertFalse(a.policyDialog.dialog.isShowing());
        assertNull(launch(null).policyDialog);

        prefs.edit().remove(KEY_POLICY_ACCEPTED).commit();
        MainActivity b = launch(null);
        // policyView opens the secondary dialog on top of the sheet.
        b.policyDialog.contentView.findViewById(R.id.policyView).performClick();
        assertTrue(b.policyDialog.secondaryDialog.isShowing());
        // Cancelling the sheet finishes the activity and leaves the policy unaccepted.
        b.policyDialog.dialog.cancel();
        idle(0);
        assertTrue(b.isFinishing());
        assertFalse(prefs.getBoolean(KEY_POLICY_ACCEPTED, false));
        // fullAccessBtn stores acceptance. The low-speed check reads with a default of true, so
        // its false result shows that false was written.
        launch(null).policyDialog.contentView.findViewById(R.id.fullAccessBtn).performClick();
        assertTrue(prefs.getBoolean(KEY_POLICY_ACCEPTED, false));
        assertFalse(prefs.getBoolean(KEY_LOW_SPEED, true));
    }

    @Test
    public void menuOpensSettingsAndCodeSheetChecksAndSendsCodes() throws Exception {
        // Two accounts: the first is used as this device's account, the second as the friend whose
        // code is sent.
        String own = register()[0], friend = register()[0];
        prefs.edit().putString(KEY_ACCOUNT_ID, own).commit();
        MainActivity a = launch(null);
        // The menu is a dialog; its settings entry closes the dialog and starts SettingsActivity.
        click(a, R.id.menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.menuSettings).performClick();
        assertFalse(menu.isShowing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a, R.id.menu);
        ShadowDialog.getLatestDialog().findViewById(R.id.menuCode).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.codeInput);
        View send = sheet.findViewById(R.id.codeSendBtn);
        // Each bad code sets an error on the field as soon as send is clicked, with no wait. The
        // three cases are an empty input, the user's own id, and "12345".
        String[] codes = {"", own, "12345"};
        int[] errors = {R.string.text_empty_error, R.string.this_is_your_code, R.string.incorrect_code};
        for (int i = 0; i < codes.length; i++) {
            input.setText(codes[i]);
            send.performClick();
            assertEquals(app.getString(errors[i]), input.getError().toString());
        }
        input.setText(friend);
        send.performClick();
        // A valid friend code closes the sheet only after the reply arrives, so the close is
        // awaited before the toast is read.
        await(() -> !sheet.isShowing());
        assertEquals("Code accepted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchChecksUpdateAndConfig() throws Exception {
        String[] account = register();
        prefs.edit().putString(KEY_ACCOUNT_ID, account[0]).putString(KEY_ACCOUNT_TOKEN, account[1]).commit();
        MainActivity a = launch(null);
        // A fresh launch with a registered account starts no for-result activity. The fetched
        // settings later turn RATE_PROMPT_ENABLED on.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        await(() -> prefs.getBoolean(RATE_PROMPT_ENABLED, false));

        // offerUpdate(true) makes the next launch start the update flow for a result, which is
        // checked by its request code. The finally block turns it off so later launches go without
        // it.
        UpdateManager.offerUpdate(true);
        try {
            assertEquals(12345, shadowOf(launch(null)).getNextStartedActivityForResult().requestCode);
        } finally {
            UpdateManager.offerUpdate(false);
        }
    }
}
