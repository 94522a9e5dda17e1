package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/** A two-star rating: asks for feedback. */
public final class StarRatingListener2 implements View.OnClickListener {
    public final RatingDialog ratingDialog;
    public final View rateLayout;
    public final View feedbackLayout;
    public final EditText feedbackInput;

    public StarRatingListener2(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        this.ratingDialog = ratingDialog;
        this.rateLayout = rateLayout;
        this.feedbackLayout = feedbackLayout;
        this.feedbackInput = feedbackInput;
    }

    @Override
    public final void onClick(View view) {
        ratingDialog.showFeedback(rateLayout, feedbackLayout, feedbackInput);
    }
}
