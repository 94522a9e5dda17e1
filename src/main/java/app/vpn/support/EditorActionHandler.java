/*
 * Sends the exclude-IP field's IME done action to SettingsExcludeIpsActivity.addIp, the same
 * method the add button uses.
 */
package app.vpn.support;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import io.torderex.ui.SettingsExcludeIpsActivity;

/** The IP field's "done" key adds the typed address, as the add button does. */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final SettingsExcludeIpsActivity activity;

    public EditorActionHandler(SettingsExcludeIpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Returning false lets the field handle other actions as usual. Returning true marks done
        // as consumed, so the TextView's default done handling, such as hiding the keyboard, is
        // skipped.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        activity.addIp();
        return true;
    }
}
