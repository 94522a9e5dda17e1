/*
 * Filters the locations sheet again after every edit of its search text; the two earlier hooks are
 * left empty.
 */
package app.vpn.support;

import android.text.Editable;
import android.text.TextWatcher;

import io.torderex.ui.LocationsBottomSheet;

/** Filters the locations sheet's list as its search text changes. */
public final class SearchTextWatcher implements TextWatcher {
    public final LocationsBottomSheet sheet;

    public SearchTextWatcher(LocationsBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // This runs after every change, including text set from code, so each edit leads to
        // exactly one filter call.
        sheet.filterLocations();
    }
}
