package app.vpn.support;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A list of groups: a header row followed by its child rows. Each header expands to show its
 * children or collapses to hide them; other rows (neither header nor child) always show.
 */
public abstract class SelectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int headerType;
    public final int childType;
    /** The rows shown, in order. */
    public final ArrayList<T> items = new ArrayList<>();
    /** The children of each collapsed header. */
    private final IdentityHashMap<T, List<T>> hidden = new IdentityHashMap<>();

    protected SelectionAdapter(int headerType, int childType) {
        this.headerType = headerType;
        this.childType = childType;
    }

    /** The view type of a row. */
    protected abstract int typeOf(T row);

    public final int getViewType(int position) {
        return typeOf(this.items.get(position));
    }

    @Override
    public final int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /** Shows these rows with every header collapsed. */
    protected final void setRows(List<T> rows) {
        this.items.clear();
        this.hidden.clear();
        List<T> children = null;
        for (T row : rows) {
            int type = typeOf(row);
            if (type == this.headerType) {
                children = new ArrayList<>();
                this.hidden.put(row, children);
                this.items.add(row);
            } else if (type == this.childType && children != null) {
                children.add(row);
            } else {
                children = null;
                this.items.add(row);
            }
        }
        notifyDataSetChanged();
    }

    /** Whether the header at this position shows its children; true for any other row. */
    public final boolean isExpanded(int position) {
        return !this.hidden.containsKey(this.items.get(position));
    }

    /** Shows or hides the children of the header at this position. */
    public final void setExpanded(int position, boolean expanded) {
        T header = this.items.get(position);
        if (expanded) {
            List<T> children = this.hidden.remove(header);
            if (children != null) {
                this.items.addAll(position + 1, children);
                notifyItemChanged(position);
                notifyItemRangeInserted(position + 1, children.size());
            }
        } else if (typeOf(header) == this.headerType && !this.hidden.containsKey(header)) {
            List<T> children = new ArrayList<>();
            while (position + 1 < this.items.size() && typeOf(this.items.get(position + 1)) == this.childType) {
                children.add(this.items.remove(position + 1));
            }
            this.hidden.put(header, children);
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }
}
