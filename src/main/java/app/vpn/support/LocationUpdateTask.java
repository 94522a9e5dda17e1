/*
 * Pairs the main screen with a server captured when the task is made; run shows that server even
 * if another is chosen before the task runs.
 */
package app.vpn.support;

import io.torderex.ui.MainActivity;

/** Shows a server on the main screen's card; posted to the UI thread. */
public final class LocationUpdateTask implements Runnable {
    public final MainActivity activity;
    public final LocationItem location;

    public LocationUpdateTask(MainActivity activity, LocationItem location, int action) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void run() {
        activity.showServerInfo(location);
    }
}
