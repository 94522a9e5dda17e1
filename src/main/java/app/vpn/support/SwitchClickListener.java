/*
 * Handles clicks for several screens by switching on action and casting target to the matching
 * type on each click. The main-screen branch toggles the VPN: with no servers it only shows a
 * toast. While running it may first show a rating dialog and then disconnects; otherwise it
 * connects. The code-sheet branch validates a typed code and sends it to a remote service. The
 * remaining branches close an activity, a sheet or a dialog, and the policy sheet applies its
 * state before closing.
 */
package app.vpn.support;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.torderex.R;
import io.torderex.ui.MainActivity;
import io.torderex.ui.SettingsExcludeIpsActivity;

/** Click listener shared by several screens; {@code action} selects the handler and the type of {@code target}. */
public final class SwitchClickListener implements View.OnClickListener {
    /**
     * action picks the branch and fixes target's type: 0 MenuSheet, 1 MainActivity, 2
     * SettingsExcludeIpsActivity, 3 CodeSheet, 4 ThemeDialog, any other value
     * PolicySheet. A mismatched pair throws ClassCastException on click, not at construction.
     */
    public final int action;
    public final Object target;

    public SwitchClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ((MenuSheet) target).handleClick();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                // With no servers loaded, nothing connects. The toast says serverError when online
                // and check_connection otherwise.
                if (mainActivity.prefs.getServers().isEmpty()) {
                    Toast.makeText(mainActivity, mainActivity.getString(KeyboardUtils.isOnline(mainActivity) ? R.string.serverError : R.string.check_connection), Toast.LENGTH_LONG).show();
                    return;
                } else if (mainActivity.vpnStore.isRunning()) {
                    if (mainActivity.vpnStore.isConnected()) {
                        AppPreferences appPreferences = mainActivity.prefs;
                        // Offer the rating dialog at most every 3 days and not within 5 days of the reference time.
                        if (appPreferences.preferences.getBoolean(Constants.RATE_PROMPT_ENABLED, false) && System.currentTimeMillis() - mainActivity.prefs.preferences.getLong(Constants.RATE_PROMPT_TIME, 0L) >= 259200000L && System.currentTimeMillis() - mainActivity.prefs.preferences.getLong(Constants.RATE_REFERENCE_TIME, 0L) >= 432000000L && !mainActivity.isDestroyed() && !mainActivity.isFinishing()) {
                            RatingDialog ratingDialog = new RatingDialog(mainActivity);
                            mainActivity.dialogHolder = ratingDialog;
                            View dialogView = ratingDialog.dialogView;
                            View rateLayout = dialogView.findViewById(R.id.rateLayout);
                            View feedbackLayout = dialogView.findViewById(R.id.feedbackLayout);
                            View doneLayout = dialogView.findViewById(R.id.doneLayout);
                            EditText feedbackInput = dialogView.findViewById(R.id.feedbackEditText);
                            dialogView.findViewById(R.id.star_1).setOnClickListener(new OneStarRatingListener(ratingDialog, rateLayout, feedbackLayout, feedbackInput));
                            dialogView.findViewById(R.id.star_2).setOnClickListener(new TwoStarRatingListener(ratingDialog, rateLayout, feedbackLayout, feedbackInput));
                            dialogView.findViewById(R.id.star_3).setOnClickListener(new FeedbackListener(ratingDialog, rateLayout, feedbackLayout, feedbackInput));
                            // DialogDismissListener and DialogDoneListener each serve two buttons,
                            // told apart by the 0 or 1 passed with the dialog.
                            dialogView.findViewById(R.id.star_4).setOnClickListener(new DialogDismissListener(ratingDialog, 0));
                            dialogView.findViewById(R.id.star_5).setOnClickListener(new DialogDoneListener(ratingDialog, 0));
                            dialogView.findViewById(R.id.notNowBtn).setOnClickListener(new ActionClickListener(5, ratingDialog));
                            // Reuses FeedbackListener with a different view set. It gets the
                            // input, the feedback layout and the done layout, where star 3 got the
                            // rate layout, the feedback layout and the input.
                            dialogView.findViewById(R.id.sendFeedbackBtn).setOnClickListener(new FeedbackListener(ratingDialog, feedbackInput, feedbackLayout, doneLayout));
                            dialogView.findViewById(R.id.notNowFeedbackBtn).setOnClickListener(new DialogDismissListener(ratingDialog, 1));
                            dialogView.findViewById(R.id.doneBtn).setOnClickListener(new DialogDoneListener(ratingDialog, 1));
                            Dialog dialog = ratingDialog.dialog;
                            // Back presses and outside taps don't close it; only its buttons do.
                            dialog.setCancelable(false);
                            dialog.show();
                            long currentTimeMillis = System.currentTimeMillis();
                            AppPreferences dialogPrefs = ratingDialog.prefs;
                            // The prompt time is saved when the dialog is shown, so the 3-day wait
                            // restarts whether or not the user rates.
                            dialogPrefs.preferences.edit().putLong(Constants.RATE_PROMPT_TIME, currentTimeMillis).apply();
                            // The request is queued asynchronously, and the disconnect below
                            // doesn't wait for it.
                            ratingDialog.api.sendRatePrompt(dialogPrefs.getUserCode()).enqueue(new NoOpCallback());
                        }
                    }
                    // Reached whether or not the dialog appeared.
                    mainActivity.showServerInfo(null);
                    mainActivity.sendServiceAction("v2");
                    mainActivity.updateConnectionState(ConnectionState.DISCONNECTED);
                    return;
                } else {
                    mainActivity.connectVpn();
                    return;
                }
            case 2:
                SettingsExcludeIpsActivity settingsExcludeIpsActivity = (SettingsExcludeIpsActivity) target;
                settingsExcludeIpsActivity.finish();
                return;
            case 3:
                CodeSheet codeSheet = (CodeSheet) target;
                EditText codeInput = codeSheet.input;
                String code = codeInput.getText().toString();
                Context context = codeSheet.context;
                // Checks run in order: empty, own code, then length. The user's own code is
                // rejected even at 36 characters. A 36-character code with a trailing space is 37
                // long and gets incorrect_code, since nothing is trimmed.
                if (code.isEmpty()) {
                    codeInput.setError(context.getString(R.string.text_empty_error));
                    codeInput.requestFocus();
                    return;
                } else if (code.equals(codeSheet.prefs.getUserCode())) {
                    codeInput.setError(context.getString(R.string.this_is_your_code));
                    return;
                } else if (code.length() == 36) {
                    KeyboardUtils.hideKeyboard(context, codeInput);
                    // The request pairs the user's own code with the entered one, and the client
                    // is built on the base URL stored in prefs.
                    CodeRequest codeRequest = new CodeRequest(codeSheet.prefs.getUserCode(), code);
                    CodeClient.create(codeSheet.prefs.getBaseUrl()).getService().applyCode(codeRequest).enqueue(new CodeResponseCallback(codeSheet));
                    // The send button is hidden right after the request is queued, before any
                    // reply arrives.
                    codeSheet.sendButton.setVisibility(View.GONE);
                    return;
                } else {
                    codeInput.setError(context.getString(R.string.incorrect_code));
                    return;
                }
            case 4:
                ((ThemeDialog) target).dialog.dismiss();
                return;
            default:
                PolicySheet policySheet = (PolicySheet) target;
                policySheet.applyState(true, false);
                policySheet.dialog.dismiss();
                return;
        }
    }
}
