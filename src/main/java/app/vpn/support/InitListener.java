package app.vpn.support;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torderex.ui.MainActivity;

/** The main screen's update check answer (action 5): an offered update starts the update flow (request code 12345). */
public final class InitListener implements OnSuccessListener<UpdateManager.Info> {
    public final VpnStateManager vpnState;
    public final int action;
    public final MainActivity activity;

    public InitListener(VpnStateManager vpnState, int action, MainActivity activity) {
        this.vpnState = vpnState;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(UpdateManager.Info info) {
        if (info.available) {
            vpnState.updateToken = info;
            vpnState.updateManager.registerListener(vpnState);
            vpnState.updateManager.startUpdateFlowForResult(info, activity, 12345);
        }
    }
}
