/*
 * Only finishes the activity held by the sheet; no preference is written, so the accepted flag
 * stays as it was.
 */
package app.vpn.support;

import android.content.DialogInterface;

/** Back on the policy sheet: not accepted, so the app closes; the sheet shows again at the next start. */
public final class PolicyCancelListener implements DialogInterface.OnCancelListener {
    public final PolicySheet controller;

    public PolicyCancelListener(PolicySheet controller) {
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        controller.activity.finish();
    }
}
