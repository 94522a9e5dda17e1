/*
 * Dispatches a settings-row click by action. Action 0 builds and shows a ThemeDialog held by the
 * activity; any other value launches the excluded-IP screen through the activity's
 * vpnPrepareLauncher.
 */
package app.vpn.support;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import io.torderex.ui.SettingsActivity;
import io.torderex.ui.SettingsExcludeIpsActivity;

/** Rows of the settings screen: 0 the theme chooser, 1 the excluded-IP screen. */
public final class ThemeClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsActivity activity;

    public ThemeClickListener(int action, SettingsActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            // Held by the activity, which dismisses it when destroyed.
            ThemeDialog holder = new ThemeDialog(activity);
            activity.dialogHolder = holder;
            holder.dialog.show();
            ((AlertDialog) holder.dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new SwitchClickListener(4, holder));
        } else {
            activity.vpnPrepareLauncher.launch(new Intent(activity, SettingsExcludeIpsActivity.class));
        }
    }
}
