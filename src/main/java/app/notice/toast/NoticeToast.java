/*
 * Only builds the Toast through Toast.makeText; the caller must still call show on the result, and
 * DEFAULT_STYLE gives the short duration.
 */
package app.notice.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices at the bottom of the screen. The style is the toast duration.
 */
public final class NoticeToast {

    public static final int DEFAULT_STYLE = Toast.LENGTH_SHORT;

    private NoticeToast() {
    }

    public static Toast make(Context context, CharSequence text, int style) {
        return Toast.makeText(context, text, style);
    }
}
