/*
 * Gives the snackbar an action button whose tap does nothing beyond the dismissal.
 */
package app.vpn.support;

import android.view.View;

/** The snackbar's OK action: the snackbar dismisses itself. */
public final class DismissAction implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
