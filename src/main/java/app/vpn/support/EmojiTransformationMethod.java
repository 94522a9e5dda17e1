/*
 * Wraps an optional inner TransformationMethod: text shown in a view is first transformed by the
 * inner method, then has its emoji replaced through EmojiCompat. Focus changes are passed straight
 * to the inner method.
 */
package app.vpn.support;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class EmojiTransformationMethod implements TransformationMethod {
    /**
     * May be null. Both methods then skip it, and the text goes unchanged to the emoji step.
     */
    public final TransformationMethod delegate;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    @Override
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        // In the layout editor preview the original text is returned as is, skipping both the
        // inner method and EmojiCompat.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            charSequence = transformationMethod.getTransformation(charSequence, view);
        }
        // Emoji replacement covers the whole delegated text and runs only once EmojiCompat has loaded.
        // Otherwise the delegated text is returned unchanged.
        if (charSequence != null && androidx.emoji2.text.EmojiCompat.get().getLoadState() == androidx.emoji2.text.EmojiCompat.LOAD_STATE_SUCCEEDED) {
            androidx.emoji2.text.EmojiCompat emoji = androidx.emoji2.text.EmojiCompat.get();
            return emoji.process(charSequence, 0, charSequence.length());
        }
        return charSequence;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect rect) {
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, focused, direction, rect);
        }
    }
}
