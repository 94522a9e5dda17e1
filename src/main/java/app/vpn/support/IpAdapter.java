/*
 * RecyclerView adapter for ExcludeIp rows on the shared RowAdapter base, with IpDiffCallback
 * deciding which rows changed.
 */
package app.vpn.support;

import android.view.ViewGroup;

import io.torderex.R;
import io.torderex.ui.SettingsExcludeIpsActivity;

/** The excluded IPs, one row each; a row's remove button goes to {@code onItemClickListener}. */
public final class IpAdapter extends RowAdapter<ExcludeIp> {
    public IpAdapter() {
        super(SettingsExcludeIpsActivity.IpDiffCallback::new);
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = inflate(parent, R.layout.item_splitip);
        // The remove button is registered with reportClicks when the holder is created, so binding
        // a row only has to set the address text.
        reportClicks(holder, ((ItemSplitipBinding) holder.binding).removeBtn);
        return holder;
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        ((ItemSplitipBinding) holder.binding).ipAddress.setText(items.get(position).ip);
    }
}
