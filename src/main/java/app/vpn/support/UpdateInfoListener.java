/*
 * Receives the answer to an update query. When an update is available, it records the update in
 * the shared UpdateState, registers that state for install progress and starts the flow from the
 * main activity.
 */
package app.vpn.support;

import com.google.android.gms.tasks.OnSuccessListener;

import io.torderex.ui.MainActivity;

/** The update check's answer (action 5): an offered update starts the update flow. */
public final class UpdateInfoListener implements OnSuccessListener<UpdateManager.Info> {
    public final UpdateState updateState;
    public final MainActivity activity;

    public UpdateInfoListener(UpdateState updateState, int action, MainActivity activity) {
        this.updateState = updateState;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(UpdateManager.Info info) {
        if (info.available) {
            // The token is stored and the listener registered before the flow starts, so status
            // changes raised by the flow already find a receiver.
            updateState.updateToken = info;
            updateState.updateManager.registerListener(updateState);
            updateState.updateManager.startUpdateFlowForResult(info, activity, 12345);
        }
    }
}
