/*
 * Turns a flat row list into the locations section. submitItems records the servers of the
 * location rows for the favourites strip, then hands the rows to SelectionAdapter along with the
 * country and location types. Binding fills each row by its type and wires its taps: country rows
 * toggle expansion through the base class, and location rows call the click listener. Country and
 * blank rows share one layout.
 */
package app.vpn.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import io.torderex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sheet's locations by country: a header row per country (1003) that a tap expands to its
 * locations (1004) or collapses, and blank rows padding a short search result.
 */
public final class LocationsListAdapter extends SelectionAdapter<LocationsListAdapter.Item> {
    public static final int TYPE_COUNTRY = 1003;
    public static final int TYPE_LOCATION = 1004;
    public static final int TYPE_BLANK = 1005;

    /** The list's mode; the app sets only 0, by country. */
    public int viewMode;
    /**
     * Receives taps on location rows here and, through LocationsHeaderAdapter, taps on favourites;
     * when it is null, taps are ignored.
     */
    public OnLocationClickListener onLocationClickListener;
    /** The row count of the last search result, blanks left out; written by filterLocations, read by nothing. */
    public int lastItemCount;
    /**
     * Only the servers of location rows, in row order; LocationsHeaderAdapter scans this list for
     * favourites.
     */
    public final ArrayList<LocationItem> locations = new ArrayList<>();

    public LocationsListAdapter() {
        super(TYPE_COUNTRY, TYPE_LOCATION);
    }

    /** Shows these rows with every country collapsed. */
    public final void submitItems(List<Item> rows) {
        locations.clear();
        // Country and blank rows are skipped, so each server appears once even though a country
        // row shares the server of its first location.
        for (Item row : rows) {
            if (row.viewType == TYPE_LOCATION) {
                locations.add(row.location);
            }
        }
        setRows(rows);
    }

    @Override
    protected final int typeOf(Item row) {
        return row.viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOCATION) {
            ItemServerCityBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_server_city, parent, false);
            return new Holder(binding.getRoot());
        }
        // Country and blank rows both inflate item_server_country; onBindViewHolder tells them
        // apart by row type.
        return new Holder(inflater.inflate(R.layout.item_server_country, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        View view = holder.itemView;
        Context context = view.getContext();
        if (item.viewType == TYPE_LOCATION) {
            ItemServerCityBinding binding = DataBindingUtil.getBinding(view);
            binding.cityText.setText(item.location.city);
            binding.pingText.setText(pingLabel(context, item.location.ping));
            // Each bind sets a new listener that captures the current item, replacing the listener
            // left from the holder's previous row.
            view.setOnClickListener(v -> {
                if (onLocationClickListener != null) {
                    onLocationClickListener.onLocationClick(item.location);
                }
            });
            return;
        }
        TextView countryText = view.findViewById(R.id.countryText);
        ImageView flagIcon = view.findViewById(R.id.flagIcon);
        if (item.viewType == TYPE_COUNTRY) {
            countryText.setText(item.location.country);
            flagIcon.setImageResource(flagOf(context, item.location.iso));
            view.setOnClickListener(v -> {
                // The position is read at tap time because expanding or collapsing an earlier
                // country shifts the rows; NO_POSITION means the row is gone or waiting for
                // layout. The binding adapter position counts within this adapter, so the
                // favourite rows placed in front by the ConcatAdapter don't offset it.
                int at = holder.getBindingAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    setExpanded(at, !isExpanded(at));
                }
            });
        } else {
            countryText.setText(item.text);
            // A recycled holder may come from a country row, so its flag and tap handler are
            // cleared here.
            flagIcon.setImageDrawable(null);
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    /** The flag drawable of a country ISO code, 0 when there is none. */
    public static int flagOf(Context context, String iso) {
        if (iso == null) {
            return 0;
        }
        // "do", a reserved word, is no resource name
        String name = iso.toLowerCase(Locale.ENGLISH);
        // getIdentifier returns 0 when no drawable has that name, and setImageResource with 0
        // shows no image.
        return context.getResources().getIdentifier(name.equals("do") ? "do_" : name, "drawable", context.getPackageName());
    }

    /** "150 ms", or "" if not pinged yet. */
    public static String pingLabel(Context context, int ping) {
        // Both 0 and the -1 of an unanswered ping give "", so only measured times are shown.
        return ping > 0 ? context.getString(R.string.ping_ms, ping) : "";
    }

    /** A row: a country header or a location with its server, or a blank row with a text. */
    public static final class Item {
        /**
         * One of TYPE_COUNTRY, TYPE_LOCATION or TYPE_BLANK; only the text constructor produces
         * TYPE_BLANK.
         */
        public final int viewType;
        /**
         * For a country row this is a server of that country, whose country and iso fill the
         * header; it is null for blank rows.
         */
        public final LocationItem location;
        public final String text;

        public Item(int viewType, LocationItem location) {
            this.viewType = viewType;
            this.location = location;
            this.text = null;
        }

        public Item(String text) {
            this.viewType = TYPE_BLANK;
            this.location = null;
            this.text = text;
        }
    }

    public interface OnLocationClickListener {
        void onLocationClick(LocationItem location);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
