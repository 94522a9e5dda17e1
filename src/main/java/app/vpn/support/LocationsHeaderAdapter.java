package app.vpn.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.torderex.R;

import java.util.ArrayList;

/**
 * The favourite servers among the list adapter's locations, in their order, shown above them. A tap
 * on one picks it as a tap in the list does.
 */
public final class LocationsHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LocationsListAdapter listAdapter;
    public final ArrayList<LocationItem> favourites = new ArrayList<>();
    /** Fewer favourites than this show none. */
    private int minCount;
    private boolean following;

    /**
     * Lists the favourites of the list adapter's locations, again each time the list adapter gets
     * new rows, and shows them when there are at least minCount.
     */
    public final void refresh(int minCount) {
        this.minCount = minCount;
        if (!this.following) {
            this.following = true;
            this.listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    load();
                }
            });
        }
        load();
    }

    private void load() {
        this.favourites.clear();
        for (LocationItem location : this.listAdapter.locations) {
            if (location.favourite) {
                this.favourites.add(location);
            }
        }
        if (this.favourites.size() < this.minCount) {
            this.favourites.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.favourites.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemServerFavoriteBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_server_favorite, parent, false);
        return new LocationsListAdapter.Holder(binding.getRoot());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocationItem location = this.favourites.get(position);
        ItemServerFavoriteBinding binding = DataBindingUtil.getBinding(holder.itemView);
        Context context = holder.itemView.getContext();
        binding.flagIcon.setImageResource(LocationsListAdapter.flagOf(context, location.iso));
        binding.cityText.setText(location.city);
        binding.countryText.setText(location.country);
        holder.itemView.setOnClickListener(v -> {
            LocationsListAdapter.OnLocationClickListener listener = this.listAdapter.onLocationClickListener;
            if (listener != null) {
                listener.onLocationClick(location);
            }
        });
    }
}
