package app.vpn.support;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LastItemDecoration extends androidx.recyclerview.widget.n {
    public LastItemDecoration(Context context) { super(context); }

    @Override
    public final void d(Rect rect, View view, RecyclerView recyclerView, RecyclerView.x state) {
        RecyclerView.a0 holder = RecyclerView.I(view);
        // position is -1 when the view has no holder or holder.r is null. With an adapter whose
        // a() is 0, -1 equals the last index and the rect is emptied.
        int position = holder == null ? -1 : holder.r != null ? holder.r.F(holder) : -1;
        // No offset after the last item.
        if (recyclerView.getAdapter() != null && position == recyclerView.getAdapter().a() - 1) {
            rect.setEmpty();
        } else {
            super.d(rect, view, recyclerView, state);
        }
    }
}
