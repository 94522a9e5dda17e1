/*
 * Routes one click by an integer action code, casting the stored target to that screen's type and
 * calling into it; a target of the wrong type fails only when clicked.
 */
package app.vpn.support;

import android.view.View;

import io.torderex.ui.SettingsExcludeAppsActivity;
import io.torderex.ui.SettingsExcludeIpsActivity;

/**
 * Clicks of several screens; {@code action} picks the type of {@code target}: 1
 * SettingsExcludeAppsActivity, 2 SettingsExcludeIpsActivity, 4 PolicySheet, else RatingDialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any code other than 1, 2 and 4, e.g. 3, reaches the rating dialog.
        switch (action) {
            case 1:
                ((SettingsExcludeAppsActivity) target).finish();
                return;
            case 2:
                ((SettingsExcludeIpsActivity) target).addIp();
                return;
            case 4:
                // The policy accepted with low speed.
                PolicySheet sheet = (PolicySheet) target;
                // The state is applied before the sheet's dialog is dismissed.
                sheet.applyState(true, true);
                sheet.dialog.dismiss();
                return;
            default:
                // "Not now" on the rating dialog.
                ((RatingDialog) target).dialog.dismiss();
        }
    }
}
