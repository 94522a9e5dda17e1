/*
 * Stateless static helpers: a connectivity check, showing and hiding the soft keyboard for one
 * EditText, and a round-robin step through the configured API base URLs.
 */
package app.vpn.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;

/** Connectivity, the soft keyboard, and the rotation through the API hosts. */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both no network
        // and a network that isn't connected yet give false.
        return info != null && info.isConnected();
    }

    /** The API URL after the given one in Constants.API_URLS, wrapping round; the first for an unknown one. */
    public static String nextHost(String apiUrl) {
        // An unknown or null URL gives index -1, so the next line yields (-1 + 1) % n = 0, the
        // first host; with three URLs the last one, index 2, wraps to (2 + 1) % 3 = 0.
        int index = Arrays.asList(Constants.API_URLS).indexOf(apiUrl);
        return Constants.API_URLS[(index + 1) % Constants.API_URLS.length];
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first because showSoftInput only acts on the view that holds input focus.
        editText.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the field's window token, so the field must still be attached to a window for the
     * keyboard to close.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
