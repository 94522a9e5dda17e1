/*
 * One object serves as the consent result callback, the network receiver callback and the listener
 * for several other sources, and each call is forwarded to the MainActivity it holds.
 */
package app.vpn.support;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import io.torderex.ui.LocationsBottomSheet;
import io.torderex.ui.MainActivity;

/**
 * The main screen for the VPN consent result, the network receiver, the server sheet and the
 * state store's location and error slots (cast back to reach {@code activity}).
 */
public final class MainLocationListener implements ActivityResultCallback<ActivityResult>,
        VpnStateStore.LocationListener, VpnStateStore.ErrorListener,
        LocationsBottomSheet.LocationSelectionListener, ReceiverManager.Callback {
    public final MainActivity activity;

    public MainLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    /** VPN consent: granted goes on to connect; refused shows the disconnected look. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // The next step after consent is the notification permission check, not a direct
            // connect.
            activity.checkNotificationPermission();
        } else {
            activity.updateConnectionState(ConnectionState.DISCONNECTED);
        }
    }

    /** The network came back: the start-up sync runs again. */
    @Override
    public final void onNetworkChanged(boolean online) {
        // Losing the network does nothing here; only regaining it sends the c1 action.
        if (online) {
            activity.sendServiceAction("c1");
        }
    }
}
