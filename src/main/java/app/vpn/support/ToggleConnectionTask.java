/*
 * Runnable holding the main activity; each run passes action "v4" to the activity's
 * sendServiceAction, so the request can be posted and run later.
 */
package app.vpn.support;

import io.torderex.ui.MainActivity;

/** Reconnects to the newly chosen server (service action "v4"); posted to the UI thread. */
public final class ToggleConnectionTask implements Runnable {
    public final MainActivity activity;

    public ToggleConnectionTask(MainActivity activity, int action) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.sendServiceAction("v4");
    }
}
