/*
 * Data binding for the locations sheet. Setting the viewModel variable marks the binding dirty and
 * asks for a rebind. executeBindings then gives the view model's adapter to the RecyclerView once
 * per change.
 */
package app.vpn.support;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import io.torderex.BR;
import io.torderex.R;

/** Binding of fragment_bottom_sheet_locations; its variable viewModel (BR.viewModel) supplies the list's adapter. */
public final class FragmentBottomSheetLocationsBinding extends SimpleBinding {
    public final RecyclerView recyclerView;
    public LocationsViewModel viewModel;
    /** Set when a variable changed and the views have not been updated yet. */
    private boolean dirty;

    public FragmentBottomSheetLocationsBinding(View root) {
        super(root);
        this.recyclerView = root.findViewById(R.id.recyclerView);
        // Marked dirty from the start, so the first binding pass sets the adapter, or clears it
        // while viewModel is still null.
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Other variable ids are refused with false, and the binding is left unchanged.
        if (variableId != BR.viewModel) {
            return false;
        }
        this.viewModel = (LocationsViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected final void executeBindings() {
        // Nothing is done unless a variable changed since the last pass.
        if (dirty) {
            this.dirty = false;
            recyclerView.setAdapter(viewModel == null ? null : viewModel.adapter);
        }
    }

    @Override
    public final void invalidateAll() {
        this.dirty = true;
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        return dirty;
    }
}
