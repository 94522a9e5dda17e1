/*
 * Inserts one excluded IP through the settings screen's view model, keeping a reference to the
 * screen until the thread has run.
 */
package app.vpn.support;

import io.torderex.ui.SettingsExcludeIpsActivity;

/** Stores an excluded IP (action 10); run on a new thread, since Room forbids I/O on the main one. */
public final class AddIpTask implements Runnable {
    public final SettingsExcludeIpsActivity activity;
    public final String ip;

    public AddIpTask(SettingsExcludeIpsActivity activity, int action, String ip) {
        this.activity = activity;
        this.ip = ip;
    }

    @Override
    public final void run() {
        activity.viewModel.insert(new ExcludeIp(ip));
    }
}
