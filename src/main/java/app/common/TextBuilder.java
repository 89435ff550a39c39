/*
 * Two stateless static helpers: one wraps a string in a new mutable StringBuilder, the other
 * resolves a colour resource through ContextCompat and applies it to a TextView.
 */
package app.common;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Text helpers of the music lists: a label builder and a text colour taken from a colour resource.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static void setTextColorRes(Context context, int colorRes, TextView view) {
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }
}
