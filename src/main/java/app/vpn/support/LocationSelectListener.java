/*
 * One class fills two roles, a location-click handler and an excluded-apps observer. The
 * constructor doesn't keep action, so the caller must pass a target of the type the called method
 * casts to, or the cast throws ClassCastException.
 */
package app.vpn.support;

import androidx.lifecycle.Observer;

import io.torderex.data.models.ExcludeApp;
import io.torderex.ui.LocationsBottomSheet;
import io.torderex.vpn.TordeRexService;

import java.util.List;

/** {@code action} picks the type of {@code target}: 8 LocationsBottomSheet, 9 TordeRexService. */
public final class LocationSelectListener implements LocationsListAdapter.OnLocationClickListener, Observer<List<ExcludeApp>> {
    public final Object target;

    public LocationSelectListener(int action, Object target) {
        this.target = target;
    }

    /** 8: the sheet stores the tapped location as the chosen server. */
    @Override
    public final void onLocationClick(LocationItem location) {
        ((LocationsBottomSheet) target).onLocationSelected(location);
    }

    /** 9: the service's split-tunnel app list becomes the packages of the exclude_apps rows. */
    @Override
    public final void onChanged(List<ExcludeApp> apps) {
        TordeRexService service = (TordeRexService) target;
        // The list is cleared and then refilled, so each update replaces it fully; an empty update
        // leaves no app excluded.
        service.excludedApps.clear();
        for (ExcludeApp app : apps) {
            service.excludedApps.add(app.pkg);
        }
    }
}
