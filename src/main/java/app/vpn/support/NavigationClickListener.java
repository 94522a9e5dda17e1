/*
 * action is dropped; onClick casts target to SettingsActivity, so any other target throws
 * ClassCastException on the first tap.
 */
package app.vpn.support;

import android.view.View;

import io.torderex.ui.SettingsActivity;

/** The settings toolbar's back arrow (action 2): closes the screen. */
public final class NavigationClickListener implements View.OnClickListener {
    public final Object target;

    public NavigationClickListener(int action, Object target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((SettingsActivity) target).finish();
    }
}
