package app.vpn.support;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.torderex.R;
import io.torderex.ui.SettingsExcludeIpsActivity;

import java.util.ArrayList;
import java.util.List;

/** The excluded IPs, one row each; a row's remove button goes to {@code onItemClickListener}. */
public final class IpAdapter extends RecyclerView.Adapter<IpAdapter.Holder> {
    public List<NamedCounter> items = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    /** Shows the new rows, animating only what changed. */
    public final void setItems(List<NamedCounter> newItems) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SettingsExcludeIpsActivity.IpDiffCallback(this.items, newItems));
        this.items = newItems;
        diff.dispatchUpdatesTo(this);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemSplitipBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_splitip, parent, false);
        Holder holder = new Holder(binding);
        binding.removeBtn.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && this.onItemClickListener != null) {
                this.onItemClickListener.onItemClick(this.items.get(position));
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        holder.binding.ipAddress.setText(this.items.get(position).name);
    }

    /** Told which IP's remove button was clicked. */
    public interface OnItemClickListener {
        void onItemClick(NamedCounter ip);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ItemSplitipBinding binding;

        public Holder(ItemSplitipBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
