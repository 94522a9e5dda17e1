package app.vpn.support;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import io.torderex.BR;
import io.torderex.R;

/**
 * Binding of fragment_bottom_sheet_locations: the locations sheet. Its variable viewModel
 * (BR.viewModel) supplies the list's adapter.
 */
public final class FragmentBottomSheetLocationsBinding extends ViewDataBinding {
    public final EditText searchEditText;
    public final View searchEmptyResultView;
    public final RecyclerView recyclerView;
    public LocationsViewModel viewModel;
    /** Set when a variable changed and the views have not been updated yet. */
    private boolean dirty;

    public FragmentBottomSheetLocationsBinding(View root) {
        super(null, root, 0);
        this.searchEditText = root.findViewById(R.id.searchEditText);
        this.searchEmptyResultView = root.findViewById(R.id.searchEmptyResultView);
        this.recyclerView = root.findViewById(R.id.recyclerView);
        // The layout tag only told the mapper which binding to make; the root now holds the binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId != BR.viewModel) {
            return false;
        }
        this.viewModel = (LocationsViewModel) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected final void executeBindings() {
        if (this.dirty) {
            this.dirty = false;
            this.recyclerView.setAdapter(this.viewModel == null ? null : this.viewModel.adapter);
        }
    }

    @Override
    public final void invalidateAll() {
        this.dirty = true;
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        return this.dirty;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
