package app.vpn.support;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torderex.ui.MainActivity;

/** The update check's answer (action 5): an offered update starts the update flow. */
public final class InitListener implements OnSuccessListener<UpdateManager.Info> {
    public final VpnStateManager vpnState;
    public final MainActivity activity;

    public InitListener(VpnStateManager vpnState, int action, MainActivity activity) {
        this.vpnState = vpnState;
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
