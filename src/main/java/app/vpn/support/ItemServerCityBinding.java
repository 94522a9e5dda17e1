/*
 * Holds the city and ping text views of item_server_city, found once from the root so that the
 * adapter can set them without searching again.
 */
package app.vpn.support;

import android.view.View;
import android.widget.TextView;

import io.torderex.R;

/** Binding of item_server_city: a location row of the locations sheet. */
public final class ItemServerCityBinding extends SimpleBinding {
    public final TextView cityText;
    public final TextView pingText;

    public ItemServerCityBinding(View root) {
        super(root);
        this.cityText = root.findViewById(R.id.cityText);
        this.pingText = root.findViewById(R.id.pingText);
    }
}
