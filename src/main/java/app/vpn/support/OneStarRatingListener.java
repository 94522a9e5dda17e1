/*
 * Passes the dialog and its three views straight to FeedbackListener and adds no behaviour of its
 * own.
 */
package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/** A one-star rating: asks for feedback. */
public class OneStarRatingListener extends FeedbackListener {
    public OneStarRatingListener(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        super(ratingDialog, rateLayout, feedbackLayout, feedbackInput);
    }
}
