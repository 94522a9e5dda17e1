/*
 * Builds the dialog and an API client at construction. The star and feedback listeners then drive
 * the dialog through showFeedback, showDone and openStore, which only switch visibility, toggle
 * the keyboard and start activities. The client keeps the API URL that was stored when the dialog
 * was made, so a later host change doesn't reach it.
 */
package app.vpn.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import io.torderex.R;
import io.torderex.ui.MainActivity;

/** The rating dialog offered on disconnect: stars one to three ask for feedback, four and five open the store page. */
public final class RatingDialog {
    public final MainActivity activity;
    public final AppPreferences prefs;
    public final View dialogView;
    public final AlertDialog dialog;
    public final ApiService api;

    public RatingDialog(MainActivity activity) {
        this.activity = activity;
        prefs = activity.prefs;
        dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        dialog = new AlertDialog.Builder(activity).setTitle(R.string.rate_title).setView(dialogView).create();
        api = ApiBuilder.forBaseUrl(prefs.getApiUrl()).build();
    }

    /** The stars give way to the feedback form. */
    public final void showFeedback(View rateLayout, View feedbackLayout, EditText feedbackInput) {
        rateLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);
        // The layout is made visible first because a view inside a GONE parent can't take focus,
        // and showKeyboard needs focus.
        KeyboardUtils.showKeyboard(activity, feedbackInput);
    }

    /** The feedback form gives way to the thanks. */
    public final void showDone(EditText feedbackInput, View feedbackLayout, View doneLayout) {
        // The keyboard is hidden first so it doesn't stay up over the thanks view.
        KeyboardUtils.hideKeyboard(activity, feedbackInput);
        feedbackLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
    }

    /** Opens the store page (the web page without a store app) and closes the dialog. */
    public final void openStore() {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
        dialog.dismiss();
    }
}
