/*
 * Delivers connectivity changes to the main screen. A Receiver matching filter is registered with
 * context, and each broadcast that is not sticky becomes an online flag passed to whatever
 * callback is set at that moment. While callback is null, broadcasts are dropped.
 */
package app.vpn.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.torderex.ui.MainActivity;

/** The main screen's network-change receiver, registered while resumed. */
public final class ReceiverManager {
    public final Context context;
    public final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    public Callback callback;
    public Receiver receiver;

    public ReceiverManager(MainActivity activity) {
        this.context = activity;
    }

    /** Told whether the device is online after a connectivity change. */
    public interface Callback {
        void onNetworkChanged(boolean online);
    }

    public final class Receiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The sticky state delivered on each registration is no change.
            Callback target = callback;
            if (target != null && !isInitialStickyBroadcast()) {
                target.onNetworkChanged(KeyboardUtils.isOnline(context));
            }
        }
    }
}
