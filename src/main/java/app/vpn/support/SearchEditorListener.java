/*
 * Handles the locations sheet's search key by hiding the keyboard from its search field.
 */
package app.vpn.support;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import io.torderex.ui.LocationsBottomSheet;

/** The sheet's search key: the list is already filtered, so it only hides the keyboard. */
public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final LocationsBottomSheet sheet;

    public SearchEditorListener(LocationsBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            // Returning false leaves other actions to default handling; returning true marks the
            // search action as consumed.
            return false;
        }
        KeyboardUtils.hideKeyboard(view.getContext(), sheet.searchEditText);
        return true;
    }
}
