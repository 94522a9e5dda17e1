/*
 * Saves the install referrer into the main screen's preferences once the referrer client reports
 * that setup is done.
 */
package app.vpn.support;

import io.torderex.ui.MainActivity;

/** The install referrer lookup: a referrer read is stored under KEY_REFERRER. */
public final class ReferrerListener {
    public final MainActivity activity;
    public final ReferrerClient client;

    public ReferrerListener(MainActivity activity, ReferrerClient client) {
        this.activity = activity;
        this.client = client;
    }

    /** 0 is OK; any other code stores nothing, so a later start asks again. */
    public final void onSetupFinished(int responseCode) {
        if (responseCode == 0) {
            // The referrer is read before endConnection closes the client.
            activity.prefs.preferences.edit().putString(Constants.KEY_REFERRER, client.getInstallReferrer()).apply();
            client.endConnection();
        }
    }

    /**
     * A disconnect needs no action: nothing is stored unless setup succeeds.
     */
    public final void onServiceDisconnected() {
    }
}
