package app.vpn.support;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LastItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    public LastItemDecoration(Context context) { super(context, RecyclerView.VERTICAL); }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // position is -1 when the view has no adapter position. With an adapter whose item count
        // is 0, -1 equals the last index and the rect is emptied.
        int position = recyclerView.getChildAdapterPosition(view);
        // No offset after the last item.
        if (recyclerView.getAdapter() != null && position == recyclerView.getAdapter().getItemCount() - 1) {
            rect.setEmpty();
        } else {
            super.getItemOffsets(rect, view, recyclerView, state);
        }
    }
}
