/*
 * One click listener for three screens; the action code decides how target and arg are cast and
 * which work runs.
 */
package app.vpn.support;

import android.view.View;
import android.widget.TextView;

import io.torderex.R;
import io.torderex.ui.LocationsBottomSheet;
import io.torderex.ui.MainActivity;
import io.torderex.ui.SettingsActivity;

/**
 * {@code action} picks the types of {@code target} and {@code arg}: 0 MainActivity and the server
 * sheet, 1 SettingsActivity and the split-apps title, 2 PolicySheet and the policy text.
 */
public final class InvertClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;
    public final Object arg;

    public InvertClickListener(Object target, int action, Object arg) {
        this.target = target;
        this.action = action;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // The server card opens the server list, unless open.
                LocationsBottomSheet sheet = (LocationsBottomSheet) arg;
                // isAdded prevents a second show of the same fragment while it is still attached,
                // since adding an added fragment again fails.
                if (!sheet.isAdded()) {
                    sheet.show(((MainActivity) target).getSupportFragmentManager(), "locations");
                }
                return;
            case 1:
                SettingsActivity activity = (SettingsActivity) target;
                // Flips the stored mode, whose default is false (excluded apps): a first tap
                // stores true and titles the list as allowed apps.
                boolean inverted = !activity.prefs.sharedPreferences.getBoolean(Constants.KEY_SPLIT_APPS_INVERTED, false);
                activity.prefs.sharedPreferences.edit().putBoolean(Constants.KEY_SPLIT_APPS_INVERTED, inverted).apply();
                ((TextView) arg).setText(inverted ? R.string.settingsAllowedApps : R.string.settingsExcludedApps);
                // This runs after apply, which updates the in-memory preferences at once, so the
                // dialog sees the new mode.
                activity.showReconnectDialog();
                return;
            // Every action other than 0 and 1 lands here.
            default:
                ((PolicySheet) target).showPolicy();
        }
    }
}
