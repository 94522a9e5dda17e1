package app.vpn.support;

import android.view.View;

/** The snackbar's OK action: the snackbar dismisses itself once its action is clicked, so there is nothing more to do. */
public final class DismissAction implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
