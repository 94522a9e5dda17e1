package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/** A two-star rating: asks for feedback. */
public final class StarRatingListener2 extends StarRatingListener {
    public StarRatingListener2(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        super(ratingDialog, rateLayout, feedbackLayout, feedbackInput);
    }
}
