/*
 * Divider decoration fixed to vertical orientation, drawn with the theme's default divider taken
 * from the given context.
 */
package app.vpn.support;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/** A line between the rows of the excluded-IP list. */
public final class IpDividerDecoration extends DividerItemDecoration {
    public IpDividerDecoration(Context context) {
        super(context, DividerItemDecoration.VERTICAL);
    }
}
