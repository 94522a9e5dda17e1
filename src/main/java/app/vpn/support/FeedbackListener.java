package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/**
 * Two buttons of the rating dialog, told apart by the constructor: the third star (rate layout,
 * feedback layout, input) asks for feedback; "send" (input, feedback layout, done layout) shows the
 * thanks.
 */
public final class FeedbackListener implements View.OnClickListener {
    public final RatingDialog ratingDialog;
    public final EditText feedbackInput;
    public final View feedbackLayout;
    /** The rate layout for the star, null for "send". */
    public final View rateLayout;
    /** The done layout for "send", null for the star. */
    public final View doneLayout;

    public FeedbackListener(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        this.ratingDialog = ratingDialog;
        this.rateLayout = rateLayout;
        this.feedbackLayout = feedbackLayout;
        this.feedbackInput = feedbackInput;
        this.doneLayout = null;
    }

    public FeedbackListener(RatingDialog ratingDialog, EditText feedbackInput, View feedbackLayout, View doneLayout) {
        this.ratingDialog = ratingDialog;
        this.rateLayout = null;
        this.feedbackLayout = feedbackLayout;
        this.feedbackInput = feedbackInput;
        this.doneLayout = doneLayout;
    }

    @Override
    public final void onClick(View view) {
        if (rateLayout != null) {
            ratingDialog.showFeedback(rateLayout, feedbackLayout, feedbackInput);
        } else {
            ratingDialog.showDone(feedbackInput, feedbackLayout, doneLayout);
        }
    }
}
