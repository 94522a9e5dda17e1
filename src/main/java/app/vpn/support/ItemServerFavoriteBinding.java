/*
 * Holds the three views of a favourite-server row, each found once by id under the row's root, so
 * LocationsHeaderAdapter can fill the flag, city and country without searching again.
 */
package app.vpn.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.torderex.R;

/** Binding of item_server_favorite: a favourite server above the locations. */
public final class ItemServerFavoriteBinding extends SimpleBinding {
    public final ImageView flagIcon;
    public final TextView cityText;
    public final TextView countryText;

    public ItemServerFavoriteBinding(View root) {
        super(root);
        this.flagIcon = root.findViewById(R.id.flagIcon);
        this.cityText = root.findViewById(R.id.cityText);
        this.countryText = root.findViewById(R.id.countryText);
    }
}
