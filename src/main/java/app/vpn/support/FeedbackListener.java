/*
 * One listener class serves two rating-dialog buttons, and the public constructor used decides
 * which step it drives. The overloads differ only in where the EditText sits, so argument order
 * picks the path, and both paths call RatingDialog.
 */
package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/**
 * Rating dialog button, by constructor: a low star (rate layout, feedback layout, input) asks for
 * feedback; "send" (input, feedback layout, done layout) shows the thanks.
 */
public class FeedbackListener implements View.OnClickListener {
    public final RatingDialog ratingDialog;
    public final EditText feedbackInput;
    public final View feedbackLayout;
    public final View rateLayout;
    public final View doneLayout;

    public FeedbackListener(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        // Stars path: rateLayout is set, which makes onClick call showFeedback.
        this(ratingDialog, rateLayout, feedbackLayout, feedbackInput, null);
    }

    public FeedbackListener(RatingDialog ratingDialog, EditText feedbackInput, View feedbackLayout, View doneLayout) {
        // Send path: rateLayout stays null, so onClick calls showDone with the input, feedback
        // layout and done layout.
        this(ratingDialog, null, feedbackLayout, feedbackInput, doneLayout);
    }

    private FeedbackListener(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput, View doneLayout) {
        this.ratingDialog = ratingDialog;
        this.rateLayout = rateLayout;
        this.feedbackLayout = feedbackLayout;
        this.feedbackInput = feedbackInput;
        this.doneLayout = doneLayout;
    }

    @Override
    public final void onClick(View view) {
        // A null rateLayout given to the stars constructor would also take the showDone branch.
        if (rateLayout != null) {
            ratingDialog.showFeedback(rateLayout, feedbackLayout, feedbackInput);
        } else {
            ratingDialog.showDone(feedbackInput, feedbackLayout, doneLayout);
        }
    }
}
