/*
 * Drives MainActivity's locations bottom sheet with four stored servers, one of them a favourite.
 * It covers the list layout, expanding a country, search, and how a pick reaches the service as
 * connect config or as started actions. Each test opens the sheet in @Before and waits for its
 * data.
 */
package io.torderex.ui;

import static io.torderex.Helpers.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.vpn.support.*;
import io.torderex.R;
import io.torderex.TordeRexApp;
import io.torderex.stub.StubServer;
import io.torderex.vpn.TordeRexService;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowVpnService;

/** The server list sheet as the main screen's server card opens it. */
@RunWith(RobolectricTestRunner.class)
public class LocationsSheetTest {
    private MainActivity activity;
    private LocationsBottomSheet sheet;

    @Before
    public void openSheet() {
        // Lyon is the only favourite; France has two cities and the other countries one each.
        off(() -> TordeRexApp.instance.database.serverDao().upsertAll(List.of(server("IT", "Italy", "Rome", "127.0.0.4", 0, false),
                server("FR", "France", "Paris", "127.0.0.2", 0, false), server("BE", "Belgium", "Antwerp", "127.0.0.1", 0, false),
                server("FR", "France", "Lyon", "127.0.0.3", 0, true))));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.serverCard);
        // The click opens the sheet asynchronously, so the test waits for it by its tag.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("locations") != null);
        sheet = (LocationsBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("locations");
        // Waits until all four locations are loaded and at least one row is built, before any test
        // reads them.
        await(() -> sheet.allLocations.size() == 4 && list().getItemCount() > 0);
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
    private void clickRow(int position) {
        RecyclerView view = sheet.requireView().findViewById(R.id.recyclerView);
        // Recycler positions count the header adapter's rows first, so list position p sits at
        // header count + p.
        int at = sheet.locationsViewModel.headerAdapter.getItemCount() + position;
        await(() -> view.findViewHolderForAdapterPosition(at) != null);
        view.findViewHolderForAdapterPosition(at).itemView.performClick();
        // Runs the work the click posted to the main thread.
        idle(0);
    }

    @Test
    public void listsServersByCountryWithFavouritesAbove() {
        RecyclerView view = sheet.requireView().findViewById(R.id.recyclerView);
        await(() -> view.getAdapter() == sheet.locationsViewModel.adapter);
        // Countries start collapsed in name order; Lyon shows among the favourites, not as a row
        // here.
        assertEquals(List.of("Belgium", "France", "Italy"), rows());
        List<LocationItem> favourites = sheet.locationsViewModel.headerAdapter.favourites;
        assertEquals(1, favourites.size());
        assertEquals("Lyon", favourites.get(0).city);
        // Row 1 is France. Clicking it expands it with Lyon and Paris in name order, and a second
        // click collapses it.
        clickRow(1);
        assertEquals(List.of("Belgium", "France", "Lyon", "Paris", "Italy"), rows());
        clickRow(1);
        assertEquals(List.of("Belgium", "France", "Italy"), rows());
    }

    @Test
    public void searchMatchesCountriesBeforeCitiesElseEmptyView() {
        // "AN" matches France by name, so all its cities follow, then Belgium through its city
        // Antwerp; Italy has no match. Country matches come first, and rows past the fifth are
        // blank.
        sheet.searchEditText.setText("AN");
        List<String> found = rows();
        assertEquals(List.of("France", "Lyon", "Paris", "Belgium", "Antwerp"), found.subList(0, 5));
        assertTrue(found.subList(5, found.size()).stream().allMatch(String::isEmpty));
        assertEquals(View.GONE, sheet.emptyResultView.getVisibility());

        // Lower-case "rome" still finds Rome, so matching ignores case.
        sheet.searchEditText.setText("rome");
        assertEquals(List.of("Italy", "Rome"), rows().subList(0, 2));
        sheet.searchEditText.setText("antw");
        assertEquals(List.of("Belgium", "Antwerp"), rows().subList(0, 2));

        // With no match the list is empty and the empty view shows.
        sheet.searchEditText.setText("zz");
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, sheet.emptyResultView.getVisibility());

        sheet.searchEditText.setText("");
        assertEquals(List.of("Belgium", "France", "Italy"), rows());
        assertEquals(View.GONE, sheet.emptyResultView.getVisibility());
    }

    @Test
    public void pickIsWhatNextConnectUsesAndShownOnCard() {
        // Drains the starts made so far, so later calls see only this test's.
        actions();
        clickRow(1);
        // After France expands, row 3 is Paris: Belgium, France, Lyon, Paris, Italy.
        clickRow(3);
        StubServer.start();
        // A null prepare result makes VpnService.prepare report permission as already granted, so
        // the start goes ahead.
        ShadowVpnService.setPrepareResult(null);
        TordeRexService vpn = Robolectric.buildService(TordeRexService.class, new Intent().setAction("v1")).create().startCommand(0, 1).get();
        await(() -> vpn.stateStore.isConnected());
        assertEquals("127.0.0.2:51820", vpn.wireguard.getConfig(vpn.wgTunnel).getPeers().get(0).getEndpoint().get().toString());
        await(() -> "Paris".equals(text(activity, R.id.cityText)));
        assertEquals("France", text(activity, R.id.countryText));
        await(() -> !sheet.isAdded());
        // The pick came while disconnected, so no reconnect action was sent.
        assertFalse(actions().contains("v4"));
    }

    @Test
    public void pickWhileConnectedReconnectsAfterErrorDisconnects() {
        // Row 0 is Belgium and row 2 is Italy, each with one server, so their locations are
        // Antwerp and Rome.
        LocationItem antwerp = list().items.get(0).location, rome = list().items.get(2).location;
        // commit() writes synchronously, so Antwerp is the stored server before the pick.
        new AppPreferences(activity).prefs.edit().putString(Constants.KEY_SELECTED_SERVER, antwerp.host).commit();
        // The state is set directly, so no listener hears it.
        TordeRexApp.instance.vpnStateStore.state = ConnectionState.CONNECTED;
        actions();
        // Picking the stored server while connected sends nothing.
        sheet.onLocationSelected(antwerp);
        idle(0);
        assertFalse(actions().contains("v4"));

        // A different server while connected sends exactly one "v4" and becomes the stored server.
        sheet.onLocationSelected(rome);
        idle(0);
        assertEquals(List.of("v4"), actions());
        assertEquals(rome.host, new AppPreferences(activity).getServer());

        TordeRexApp.instance.vpnStateStore.state = ConnectionState.ERROR;
        // In the ERROR state a pick starts only "v2".
        sheet.onLocationSelected(antwerp);
        idle(0);
        assertEquals(List.of("v2"), actions());
    }
}
