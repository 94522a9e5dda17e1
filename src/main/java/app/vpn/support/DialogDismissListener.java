/*
 * Click listener that passes a rating-dialog button's tap to RatingDialog according to its action
 * code; DialogDoneListener reuses it unchanged.
 */
package app.vpn.support;

import android.view.View;

/** Rating dialog button; {@code action}: 0 the fourth star opens the store page, 1 "not now" on the feedback form closes the dialog. */
public class DialogDismissListener implements View.OnClickListener {
    public final RatingDialog ratingDialog;
    public final int action;

    public DialogDismissListener(RatingDialog ratingDialog, int action) {
        this.ratingDialog = ratingDialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Any code other than 0 dismisses, so an unexpected value closes the dialog rather than
        // opening the store.
        if (action == 0) {
            ratingDialog.openStore();
        } else {
            ratingDialog.dialog.dismiss();
        }
    }
}
