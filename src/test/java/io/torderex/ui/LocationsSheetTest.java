package io.torderex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.vpn.support.AppPreferences;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.LocationItem;
import app.vpn.support.LocationsListAdapter;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.stub.StubServer;
import io.torderex.vpn.TordeRexService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J12: the server list sheet as the main screen's server card opens it. */
@RunWith(RobolectricTestRunner.class)
public class LocationsSheetTest {
    private MainActivity activity;
    private LocationsBottomSheet sheet;

    static LocationItem server(String iso, String country, String city, String host, boolean favourite) {
        LocationItem item = new LocationItem(iso, country, city, host, "10.0.0.1", 5, false, true);
        item.favourite = favourite;
        return item;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void openSheet() throws Exception {
        List<LocationItem> rows = Arrays.asList(server("IT", "Italy", "Rome", "127.0.0.4", false),
                server("FR", "France", "Paris", "127.0.0.2", false), server("BE", "Belgium", "Antwerp", "127.0.0.1", false),
                server("FR", "France", "Lyon", "127.0.0.3", true));
        Thread insert = new Thread(() -> TordeRexApp.instance.database.serverDao().upsertAll(rows));
        insert.start();
        insert.join();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.serverCard).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("locations") != null);
        sheet = (LocationsBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("locations");
        waitFor(() -> sheet.allLocations.size() == 4 && list().getItemCount() > 0);
    }

    private LocationsListAdapter list() {
        return sheet.locationsViewModel.listAdapter;
    }

    /** The rows shown: a header's country, a location's city, "" for a blank row. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (LocationsListAdapter.Item item : list().items) {
            out.add(item.viewType == 1003 ? item.location.country : item.viewType == 1004 ? item.location.city : "");
        }
        return out;
    }

    /** Clicks the list's row at this position of the list adapter, below the favourites. */
    private void click(int position) throws InterruptedException {
        RecyclerView view = sheet.requireView().findViewById(R.id.recyclerView);
        int at = sheet.locationsViewModel.headerAdapter.getItemCount() + position;
        waitFor(() -> view.findViewHolderForAdapterPosition(at) != null);
        view.findViewHolderForAdapterPosition(at).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void listsServersByCountryWithFavouritesAbove() throws Exception {
        RecyclerView view = sheet.requireView().findViewById(R.id.recyclerView);
        waitFor(() -> view.getAdapter() == sheet.locationsViewModel.adapter);
        assertEquals(Arrays.asList("Belgium", "France", "Italy"), rows());
        List<LocationItem> favourites = sheet.locationsViewModel.headerAdapter.favourites;
        assertEquals(1, favourites.size());
        assertEquals("Lyon", favourites.get(0).city);
        click(1);
        assertEquals(Arrays.asList("Belgium", "France", "Lyon", "Paris", "Italy"), rows());
        click(1);
        assertEquals(Arrays.asList("Belgium", "France", "Italy"), rows());
    }

    @Test
    public void searchPutsCountryMatchesBeforeCityMatchesAndShowsEmptyView() throws Exception {
        sheet.searchEditText.setText("AN");
        List<String> found = rows();
        assertEquals(Arrays.asList("France", "Lyon", "Paris", "Belgium", "Antwerp"), found.subList(0, 5));
        assertTrue(found.subList(5, found.size()).stream().allMatch(String::isEmpty));
        assertEquals(View.GONE, sheet.emptyResultView.getVisibility());

        sheet.searchEditText.setText("zz");
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, sheet.emptyResultView.getVisibility());

        sheet.searchEditText.setText("");
        assertEquals(Arrays.asList("Belgium", "France", "Italy"), rows());
        assertEquals(View.GONE, sheet.emptyResultView.getVisibility());
    }

    @Test
    public void pickIsWhatNextConnectUsesShownOnCardAndClosesSheet() throws Exception {
        startedActions();
        click(1);
        click(3);
        StubServer.start();
        ShadowVpnService.setPrepareResult(null);
        TordeRexService vpn = Robolectric.buildService(TordeRexService.class, new Intent().setAction("v1")).create().startCommand(0, 1).get();
        waitFor(() -> vpn.stateStore.isConnected());
        assertEquals("127.0.0.2:51820", vpn.wireguard.getConfig(vpn.networkMonitor).getPeers().get(0).getEndpoint().get().toString());
        waitFor(() -> "Paris".contentEquals(((TextView) activity.findViewById(R.id.cityText)).getText()));
        assertEquals("France", ((TextView) activity.findViewById(R.id.countryText)).getText().toString());
        waitFor(() -> !sheet.isAdded());
        assertFalse(startedActions().contains("v4"));
    }

    @Test
    public void pickWhileConnectedReconnectsOnlyForAnotherServerAndAfterErrorDisconnects() throws Exception {
        LocationItem antwerp = list().items.get(0).location;
        new AppPreferences(activity).prefs.edit().putString(Constants.KEY_SELECTED_SERVER, antwerp.host).commit();
        TordeRexApp.instance.vpnStateStore.state = ConnectionState.CONNECTED;
        startedActions();
        sheet.onLocationSelected(antwerp);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(startedActions().contains("v4"));

        LocationItem rome = list().items.get(2).location;
        sheet.onLocationSelected(rome);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("v4"), startedActions());
        assertEquals(rome.host, new AppPreferences(activity).getServer());

        TordeRexApp.instance.vpnStateStore.state = ConnectionState.ERROR;
        sheet.onLocationSelected(antwerp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("v2"), startedActions());
    }
}
