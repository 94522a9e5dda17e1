package app.vpn.support;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import io.torderex.ui.LocationsBottomSheet;
import io.torderex.ui.MainActivity;

/**
 * The main screen as seen by the parts it hands itself to: the VPN consent result, the network
 * receiver, the server list sheet, and the state store's location and error slots (the service
 * and the sheet cast those back to reach {@code activity}).
 */
public final class MainLocationListener implements ActivityResultCallback<ActivityResult>,
        ConnectionState2.LocationListener, ConnectionState2.ErrorListener,
        LocationsBottomSheet.LocationSelectionListener, ReceiverManager.Callback {
    public final MainActivity activity;

    public MainLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    /** VPN consent: granted goes on to the notification permission and the connect; refused shows the disconnected look. */
    @Override
    public final void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.checkNotificationPermission();
        } else {
            activity.updateConnectionState(ConnectionState.DISCONNECTED);
        }
    }

    /** The network came back: the start-up sync runs again, so a list or IP missed offline is fetched. */
    @Override
    public final void onNetworkChanged(boolean online) {
        if (online) {
            activity.sendServiceAction("c1");
        }
    }
}
