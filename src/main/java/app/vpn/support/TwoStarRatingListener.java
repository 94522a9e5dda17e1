/*
 * Adds nothing to OneStarRatingListener: it passes the same dialog, two layouts and input on, so a
 * two-star rating is handled exactly as one star.
 */
package app.vpn.support;

import android.view.View;
import android.widget.EditText;

/** A two-star rating: asks for feedback. */
public final class TwoStarRatingListener extends OneStarRatingListener {
    public TwoStarRatingListener(RatingDialog ratingDialog, View rateLayout, View feedbackLayout, EditText feedbackInput) {
        super(ratingDialog, rateLayout, feedbackLayout, feedbackInput);
    }
}
