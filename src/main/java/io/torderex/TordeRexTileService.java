/*
 * Quick Settings tile that mirrors the VPN connection state and toggles it. onCreate loads
 * preferences and registers the tile as the VpnStateStore listener. onStartListening refreshes the
 * tile from the current state, and each later state change redraws it through updateTile. A click
 * starts TordeRexService with action "v2" when connected or "v1" otherwise. onDestroy clears the
 * listener.
 */
package io.torderex;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.vpn.support.AppPreferences;
import app.vpn.support.ConnectionState;
import app.vpn.support.Constants;
import app.vpn.support.ServiceHelper;
import app.vpn.support.VpnStateStore;
import io.torderex.vpn.TordeRexService;

public class TordeRexTileService extends TileService {

    /**
     * ACTIVE_BUSY is Tile.STATE_UNAVAILABLE. It is shown both while connecting and on
     * error.
     */
    private static final int
            IDLE = Tile.STATE_INACTIVE,
            ACTIVE_ON = Tile.STATE_ACTIVE,
            ACTIVE_BUSY = Tile.STATE_UNAVAILABLE;

    /**
     * Needs TordeRexApp.onCreate to have run first. onCreate assigns the field again from the same
     * source.
     */
    public VpnStateStore vpnStateStore = TordeRexApp.instance.vpnStateStore;

    /**
     * Used by updateTile to read the selected server name. It is null until onCreate runs.
     */
    public AppPreferences tileSettings;

    public final void updateTile(final ConnectionState state) {
        final Tile tile = getQsTile();
        // When no tile is available there is nothing to draw, so the state change is ignored.
        if (tile == null)
            return;
        // Ordinals 0 and 3 both show the idle tile; other unknown ordinals leave the state unchanged.
        switch (state.ordinal()) {
            case 1 -> {
                tile.setState(ACTIVE_BUSY);
                tile.setLabel(getString(R.string.vpn_connecting));
            }
            case 2 -> {
                tile.setState(ACTIVE_ON);
                // The label fills the tileConnected string with the stored selected-server value,
                // or with an empty string if none is saved.
                tile.setLabel(getString(R.string.tileConnected,
                        tileSettings.preferences.getString(Constants.KEY_SELECTED_SERVER, "")));
            }
            case 0, 3 -> {
                tile.setState(IDLE);
                tile.setLabel(getString(R.string.quickConnect));
            }
            case 4 -> {
                tile.setState(ACTIVE_BUSY);
                tile.setLabel(getString(R.string.state_error));
            }
        }
        tile.updateTile();
    }

    @Override
    public void onCreate() {
        tileSettings = new AppPreferences(this);

        vpnStateStore = TordeRexApp.instance.vpnStateStore;

        // The store holds a single listener, so this assignment replaces any earlier one.
        vpnStateStore.listener = state -> updateTile(state);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile(vpnStateStore.state);
    }

    @Override
    public void onClick() {
        super.onClick();
        Intent intent = new Intent(this, TordeRexService.class);
        // The action depends on isConnected() at the moment of the click, not on the state the
        // tile currently shows.
        intent.setAction(vpnStateStore.isConnected() ? "v2" : "v1");
        ServiceHelper.startService(this, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vpnStateStore.listener = null;
    }

}
