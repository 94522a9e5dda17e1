package app.vpn.support;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import io.torderex.ui.LocationsBottomSheet;

/**
 * The search key of the locations sheet's search field: the list is already filtered as the text
 * changes, so it only hides the keyboard to show the result.
 */
public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final LocationsBottomSheet sheet;

    public SearchEditorListener(LocationsBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        KeyboardUtils.hideKeyboard(view.getContext(), this.sheet.searchEditText);
        return true;
    }
}
