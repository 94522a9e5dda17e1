/*
 * Adds no behaviour, because onClick is final in the parent: action 0 opens the store and any
 * other value dismisses.
 */
package app.vpn.support;

/** Rating dialog button; {@code action}: 0 the fifth star opens the store page, 1 "done" closes the dialog. */
public final class DialogDoneListener extends DialogDismissListener {
    public DialogDoneListener(RatingDialog ratingDialog, int action) {
        super(ratingDialog, action);
    }
}
