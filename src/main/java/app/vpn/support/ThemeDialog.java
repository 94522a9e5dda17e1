/*
 * Builds a single-choice dialog whose items line up with MODES by index. The constructor
 * preselects the stored mode, and onClick stores, dismisses and applies the one picked.
 */
package app.vpn.support;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.torderex.R;
import io.torderex.ui.SettingsActivity;

/** The theme chooser: a choice is stored under KEY_NIGHT_MODE (applied at start) and applied at once. */
public final class ThemeDialog implements DialogInterface.OnClickListener {
    /**
     * The order matters: index i here is choice i in the dialog (system, light, dark). The stored
     * value is the AppCompatDelegate constant, not the index.
     */
    public static final int[] MODES = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};

    public final AppPreferences prefs;
    public final AppCompatDialog dialog;

    public ThemeDialog(SettingsActivity activity) {
        this.prefs = activity.prefs;
        int mode = prefs.sharedPreferences.getInt(Constants.KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        int checked = 0;
        // A stored MODE_NIGHT_YES gives checked = 2; a value not in MODES leaves 0, the system
        // choice.
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                checked = i;
            }
        }
        CharSequence[] choices = {activity.getString(R.string.settingsThemeSystem), activity.getString(R.string.settingsThemeLight), activity.getString(R.string.settingsThemeDark)};
        this.dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.settingsTheme)
                .setSingleChoiceItems(choices, checked, this)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the choice index, so which = 1 stores and applies MODE_NIGHT_NO.
        prefs.sharedPreferences.edit().putInt(Constants.KEY_NIGHT_MODE, MODES[which]).apply();
        // Dismissed before setDefaultNightMode, which may recreate running activities, the
        // settings screen among them.
        dialog.dismiss();
        AppCompatDelegate.setDefaultNightMode(MODES[which]);
    }
}
