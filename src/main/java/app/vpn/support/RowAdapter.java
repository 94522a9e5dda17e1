/*
 * Base for RecyclerView adapters whose rows are data-binding layouts. Subclasses create holders
 * with inflate and wire clicks with reportClicks. setItems swaps in a new list using the diff
 * callback built from the old and new lists. Row positions index into items, so items should
 * change only through setItems, which tells the view what moved.
 */
package app.vpn.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/** A list of bound rows; a click on a row's clickable view goes to {@code onItemClickListener}. */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> {
    private final BiFunction<List<T>, List<T>, DiffUtil.Callback> diff;
    public List<T> items = new ArrayList<>();
    public OnItemClickListener<T> onItemClickListener;

    protected RowAdapter(BiFunction<List<T>, List<T>, DiffUtil.Callback> diff) {
        this.diff = diff;
    }

    /** Shows the new rows, animating only what changed. */
    public final void setItems(List<T> newItems) {
        // The diff is computed against the old list before items is replaced, and the updates are
        // dispatched afterwards, so getItemCount already matches the new list when the view
        // reacts.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diff.apply(items, newItems));
        items = newItems;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    protected static Holder inflate(ViewGroup parent, int layout) {
        // attachToParent is false because the RecyclerView adds the row view itself.
        return new Holder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layout, parent, false));
    }

    /** A click on this view reports the holder's row. */
    protected final void reportClicks(Holder holder, View view) {
        view.setOnClickListener(v -> {
            // The position is read at click time, not bind time, so a row that moved reports its
            // current item. It is NO_POSITION while a removal is pending.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(items.get(position));
            }
        });
    }

    /** Told which row was clicked. */
    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ViewDataBinding binding;

        public Holder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
