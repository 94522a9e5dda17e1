/*
 * Looks up the cached host in the server table on a worker thread, then posts that server's ip to
 * the card's text view.
 */
package app.vpn.support;

import android.widget.TextView;

import io.torderex.ui.MainActivity;

/** Puts the chosen server's address back on the server card after a disconnect; reads the database off the UI thread. */
public final class IpCheckTask implements Runnable {
    public final MainActivity activity;
    public final TextView textView;

    public IpCheckTask(MainActivity activity, int action, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void run() {
        LocationItem location = activity.db.serverDao().findByHost(activity.prefs.getCachedIp());
        // When no server matches, the text is left as it was.
        if (location != null) {
            activity.runOnUiThread(() -> textView.setText(location.ip));
        }
    }
}
