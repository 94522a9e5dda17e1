/*
 * Builds the favourites strip from the list adapter's locations and keeps it in step. refresh
 * records a minimum count, attaches one observer to the list adapter and reloads; after that, each
 * full reload of the list adapter reloads the strip too. Rows reuse the list adapter's holder type
 * and forward taps to its click listener, so both sections act alike. listAdapter must be set
 * before refresh is called.
 */
package app.vpn.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.torderex.R;

import java.util.ArrayList;

/** The favourites among the list adapter's locations, shown above them; a tap picks one as in the list. */
public final class LocationsHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LocationsListAdapter listAdapter;
    public final ArrayList<LocationItem> favourites = new ArrayList<>();
    private int minCount;
    /**
     * Guards the one-time observer registration, so repeated refresh calls don't stack up
     * observers that would each reload the strip.
     */
    private boolean following;

    /** Lists the favourites, again whenever the list adapter gets new rows, when there are at least minCount. */
    public final void refresh(int minCount) {
        this.minCount = minCount;
        if (!following) {
            following = true;
            listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // Only the full-change callback reloads; range notifications from the list adapter
                // leave the strip as it was.
                @Override
                public void onChanged() {
                    load();
                }
            });
        }
        load();
    }

    private void load() {
        favourites.clear();
        for (LocationItem location : listAdapter.locations) {
            if (location.favourite) {
                favourites.add(location);
            }
        }
        // All or nothing: with minCount 2 and one favourite the strip is empty, while minCount 0
        // or 1 shows every favourite found.
        if (favourites.size() < minCount) {
            favourites.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return favourites.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemServerFavoriteBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_server_favorite, parent, false);
        return new LocationsListAdapter.Holder(binding.getRoot());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocationItem location = favourites.get(position);
        ItemServerFavoriteBinding binding = DataBindingUtil.getBinding(holder.itemView);
        Context context = holder.itemView.getContext();
        binding.flagIcon.setImageResource(LocationsListAdapter.flagOf(context, location.iso));
        binding.cityText.setText(location.city);
        binding.countryText.setText(location.country);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so a listener set on the list adapter after
            // binding still receives the tap.
            LocationsListAdapter.OnLocationClickListener listener = listAdapter.onLocationClickListener;
            if (listener != null) {
                listener.onLocationClick(location);
            }
        });
    }
}
