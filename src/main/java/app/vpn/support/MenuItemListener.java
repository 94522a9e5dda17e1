/*
 * One class fills two roles, an observer of the stored servers for the locations sheet and a
 * toolbar menu handler for settings. action isn't kept, so each method's cast relies on the caller
 * pairing it with the right target.
 */
package app.vpn.support;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import io.torderex.R;
import io.torderex.ui.LocationsBottomSheet;
import io.torderex.ui.SettingsActivity;

import java.util.List;

/** {@code action} picks the type of {@code target}: 8 LocationsBottomSheet, 9 SettingsActivity. */
public final class MenuItemListener implements Observer<List<LocationItem>>, Toolbar.OnMenuItemClickListener {
    public final Object target;

    public MenuItemListener(int action, Object target) {
        this.target = target;
    }

    /** 8: the sheet's list follows the stored servers, filtered by its search text. */
    @Override
    public final void onChanged(List<LocationItem> locations) {
        LocationsBottomSheet sheet = (LocationsBottomSheet) target;
        // Clears and refills the sheet's own list instead of replacing it, then filters again, so
        // an empty update empties the shown list.
        sheet.allLocations.clear();
        sheet.allLocations.addAll(locations);
        sheet.filterLocations();
    }

    /** 9: "Reconnect" applies the settings to a running tunnel. */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.reconnect) {
            ((SettingsActivity) target).showReconnectDialog();
            return true;
        }
        return false;
    }
}
