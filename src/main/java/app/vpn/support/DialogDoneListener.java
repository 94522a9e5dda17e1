package app.vpn.support;

import android.view.View;

/** Rating dialog button; {@code action}: 0 the fifth star opens the store page, 1 "done" closes the dialog. */
public final class DialogDoneListener implements View.OnClickListener {
    public final RatingDialog ratingDialog;
    public final int action;

    public DialogDoneListener(RatingDialog ratingDialog, int action) {
        this.ratingDialog = ratingDialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            ratingDialog.openStore();
        } else {
            ratingDialog.dialog.dismiss();
        }
    }
}
