/*
 * Creates the sheet's dialog from sheet_policy at construction. A choice goes through applyState,
 * which writes both flags in one edit, and showPolicy opens the full policy text over the sheet.
 */
package app.vpn.support;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.torderex.R;
import io.torderex.ui.MainActivity;

/** The first-start policy sheet: full access or low speed; shown until one is chosen. */
public final class PolicySheet {
    public final MainActivity activity;
    public final View contentView;
    public final BottomSheetDialog dialog;
    public AlertDialog secondaryDialog;

    public PolicySheet(MainActivity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.sheet_policy, null);
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(contentView);
    }

    /** Stores whether the policy is accepted (then not shown again) and the low-speed choice. */
    public final void applyState(boolean accepted, boolean lowSpeed) {
        // apply commits both keys together, updating the in-memory preferences at once while the
        // disk write happens later in the background.
        activity.prefs.preferences.edit()
                .putBoolean(Constants.KEY_POLICY_ACCEPTED, accepted)
                .putBoolean(Constants.KEY_LOW_SPEED, lowSpeed)
                .apply();
    }

    public final void showPolicy() {
        secondaryDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.policy_full)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }
}
