package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/** A one-star rating: asks for feedback. */
public class StarRatingListener extends FeedbackListener {
    public StarRatingListener(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        super(ratingDialog, rateLayout, feedbackLayout, feedbackInput);
    }
}
