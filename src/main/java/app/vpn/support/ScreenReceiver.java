/*
 * Pauses the session timer when the screen turns off, and restarts it when the screen turns on
 * while the tunnel is connected.
 */
package app.vpn.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.torderex.vpn.TordeRexService;

/** Stops the session timer's ticks while the screen is off. */
public final class ScreenReceiver extends BroadcastReceiver {
    public final TordeRexService service;

    public ScreenReceiver(TordeRexService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionTimer timer = service.sessionTimer;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // The handler stays null until the timer first starts, so there may be no tick to
            // remove.
            if (timer.handler != null) {
                timer.handler.removeCallbacks(timer.tick);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && service.stateStore.isConnected()) {
            // start replaces any pending tick, so repeated screen-on broadcasts never run two
            // timers.
            timer.start();
        }
    }
}
