/*
 * Holds the sheet's adapters across configuration changes. A ConcatAdapter places the favourites
 * strip before the country list, and setLocations turns servers into rows for the list adapter,
 * whose updates the strip follows once refresh has run.
 */
package app.vpn.support;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.recyclerview.widget.ConcatAdapter;

import java.util.ArrayList;

/** The locations sheet's model: the favourites above the locations by country. */
public final class LocationsViewModel extends AndroidViewModel {
    public final LocationsListAdapter listAdapter = new LocationsListAdapter();
    public final LocationsHeaderAdapter headerAdapter = new LocationsHeaderAdapter();
    public final ConcatAdapter adapter = new ConcatAdapter(headerAdapter, listAdapter);

    public LocationsViewModel(Application application) {
        super(application);
    }

    /** Lists these locations: a header row (1003) per country, each followed by its locations (1004). */
    public final void setLocations(ArrayList<LocationItem> locations) {
        ArrayList<String> countries = new ArrayList<>();
        ArrayList<LocationsListAdapter.Item> items = new ArrayList<>();
        for (LocationItem location : locations) {
            // A header is added only at a country's first server, so servers must arrive grouped
            // by country: A1, B1, A2 yields header A, A1, header B, B1, A2, which leaves A2 under
            // B.
            if (!countries.contains(location.country)) {
                countries.add(location.country);
                items.add(new LocationsListAdapter.Item(LocationsListAdapter.TYPE_COUNTRY, location));
            }
            items.add(new LocationsListAdapter.Item(LocationsListAdapter.TYPE_LOCATION, location));
        }
        listAdapter.submitItems(items);
    }
}
