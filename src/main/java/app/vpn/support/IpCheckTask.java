package app.vpn.support;

import android.widget.TextView;

import io.torderex.ui.MainActivity;

/**
 * Puts the chosen server's address back on the server card after a disconnect (the connected look
 * shows the session label there). The database is read off the UI thread.
 */
public final class IpCheckTask implements Runnable {
    public final MainActivity activity;
    public final int action;
    public final TextView textView;

    public IpCheckTask(MainActivity activity, int action, TextView textView) {
        this.activity = activity;
        this.action = action;
        this.textView = textView;
    }

    @Override
    public final void run() {
        LocationItem location = activity.db.serverDao().findByHost(activity.prefs.getCachedIp());
        if (location != null) {
            activity.runOnUiThread(() -> textView.setText(location.ip));
        }
    }
}
