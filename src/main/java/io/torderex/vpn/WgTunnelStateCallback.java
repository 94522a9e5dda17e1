/*
 * Reacts to state changes from the WireGuard backend for the tunnel named "torderex" by updating
 * the owning service. A down event marks the service disconnected unless it is paused. An up event
 * records the connect time, optionally vibrates, marks the service connected and starts its
 * session timer. Both cases then refresh the notification.
 */
package io.torderex.vpn;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;

import com.wireguard.android.backend.Tunnel;

import app.vpn.support.AppPreferences;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.VibrationPatterns;
import app.vpn.support.VpnStateHolder;
import app.vpn.support.VpnStateStore;

public final class WgTunnelStateCallback implements Tunnel {
    /**
     * While null, every state change is ignored; when set it must be a VpnStateHolder, because
     * onStateChange casts it to one.
     */
    public TunnelState listener;

    /** The backend's name for this tunnel. */
    @Override
    public final String getName() {
        return "torderex";
    }

    @Override
    public final void onStateChange(Tunnel.State state) {
        if (this.listener != null) {
            TunnelState tunnelState = this.listener;
            TordeRexService service = ((VpnStateHolder) tunnelState).service;
            int ordinal = state.ordinal();
            ConnectionState b;
            // ordinal 0 maps to a disconnected tunnel, ordinal 2 to a connected one
            if (ordinal != 0) {
                if (ordinal != 2) {
                    return;
                }
                // Elapsed realtime counts from boot and is unaffected by wall-clock changes, so
                // later durations measured against this stored value stay consistent.
                service.settings.prefs.edit().putLong(Constants.LAST_CONNECT_TIME_KEY, SystemClock.elapsedRealtime()).apply();
                AppPreferences settings = service.settings;
                String vibrateKey = Constants.VIBRATE_KEY;
                // With no stored value, vibration defaults to on.
                if (settings.prefs.getBoolean(vibrateKey, true)) {
                    try {
                        Vibrator systemService = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            systemService.vibrate(VibrationPatterns.defaultPattern());
                        } else {
                            systemService.vibrate(100L);
                        }
                    } catch (Exception e) {
                    }
                }
                VpnStateStore connectionState = service.stateStore;
                b = ConnectionState.CONNECTED;
                connectionState.setState(b);
                service.sessionTimer.start();
            } else {
                VpnStateStore connectionState = service.stateStore;
                // A down event never overrides a paused state, and it also skips the notification
                // refresh.
                if (connectionState.state == ConnectionState.PAUSE) {
                    return;
                }
                b = ConnectionState.DISCONNECTED;
                connectionState.setState(b);
            }
            // Only the two handled ordinals reach this line, each with b set to the state just
            // stored.
            service.notifications.update(b, "");
        }
    }

    public interface TunnelState {
    }
}
