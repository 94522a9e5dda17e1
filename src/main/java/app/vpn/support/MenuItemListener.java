package app.vpn.support;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import io.torderex.R;
import io.torderex.ui.LocationsBottomSheet;
import io.torderex.ui.SettingsActivity;

import java.util.List;

/**
 * Shared by two screens; {@code action} selects the handler and the type of {@code target}: 8
 * LocationsBottomSheet (the stored servers), 9 SettingsActivity (its toolbar menu).
 */
public final class MenuItemListener implements Observer<List<LocationItem>>, Toolbar.OnMenuItemClickListener {
    public final int action;
    public final Object target;

    public MenuItemListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    /** 8: the sheet's list follows the stored servers, filtered by its search text. */
    @Override
    public final void onChanged(List<LocationItem> locations) {
        LocationsBottomSheet sheet = (LocationsBottomSheet) this.target;
        sheet.allLocations.clear();
        sheet.allLocations.addAll(locations);
        sheet.filterLocations();
    }

    /** 9: "Reconnect" applies the settings to a running tunnel (offered only while connected). */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.reconnect) {
            ((SettingsActivity) this.target).showReconnectDialog();
            return true;
        }
        return false;
    }
}
