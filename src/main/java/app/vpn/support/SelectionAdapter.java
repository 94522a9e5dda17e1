/*
 * Base for a grouped list. setRows moves each header's child rows into hidden, and setExpanded
 * moves them between hidden and items, notifying the view of the exact range. items holds only
 * visible rows, so positions and the count cover only those. Subclasses classify rows through
 * typeOf.
 */
package app.vpn.support;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/** A list of groups: a header row that expands to show its child rows or collapses; other rows always show. */
public abstract class SelectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int headerType;
    public final int childType;
    public final ArrayList<T> items = new ArrayList<>();
    /** The children of each collapsed header. */
    private final IdentityHashMap<T, List<T>> hidden = new IdentityHashMap<>();

    protected SelectionAdapter(int headerType, int childType) {
        this.headerType = headerType;
        this.childType = childType;
    }

    protected abstract int typeOf(T row);

    public final int getViewType(int position) {
        return typeOf(items.get(position));
    }

    @Override
    public final int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /** Shows these rows with every header collapsed. */
    protected final void setRows(List<T> rows) {
        items.clear();
        hidden.clear();
        List<T> children = null;
        for (T row : rows) {
            int type = typeOf(row);
            if (type == headerType) {
                children = new ArrayList<>();
                // Keys compare by identity, so two equal headers keep separate children. For rows
                // H1, c1, c2, H2, c3, X, items becomes H1, H2, X, with c1 and c2 under H1 and c3
                // under H2.
                hidden.put(row, children);
                items.add(row);
            } else if (type == childType && children != null) {
                children.add(row);
            } else {
                // A child row with no header before it lands here and stays visible. Any other row
                // ends the current group.
                children = null;
                items.add(row);
            }
        }
        notifyDataSetChanged();
    }

    /** Whether the header at this position shows its children; true for any other row. */
    public final boolean isExpanded(int position) {
        return !hidden.containsKey(items.get(position));
    }

    /** Shows or hides the children of the header at this position. */
    public final void setExpanded(int position, boolean expanded) {
        T header = items.get(position);
        if (expanded) {
            // This is null for an expanded header or a row that is not a header, so such calls do
            // nothing.
            List<T> children = hidden.remove(header);
            if (children != null) {
                items.addAll(position + 1, children);
                // The header is rebound so it can show its new state. Expanding H1 above inserts
                // two rows at position 1.
                notifyItemChanged(position);
                notifyItemRangeInserted(position + 1, children.size());
            }
        } else if (typeOf(header) == headerType && !hidden.containsKey(header)) {
            List<T> children = new ArrayList<>();
            // Takes the rows right after the header until the first row that is not a child.
            while (position + 1 < items.size() && typeOf(items.get(position + 1)) == childType) {
                children.add(items.remove(position + 1));
            }
            hidden.put(header, children);
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }
}
