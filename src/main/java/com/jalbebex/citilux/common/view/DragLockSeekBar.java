/*
 * A seek bar that starts a drag only when the press lands on or near the thumb, so taps elsewhere
 * on the track do not move the progress. setThumb keeps the drawable for that hit test.
 */
package com.jalbebex.citilux.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class DragLockSeekBar extends AppCompatSeekBar {
    public Drawable thumb;
    public DragLockSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb bounds are widened by 16 pixels on every side: a down at x 100 counts for
            // a thumb spanning 110 to 130, one at x 90 does not.
            if (!(event.getX() >= (thumb.getBounds().left - 16) && event.getX() <= (thumb.getBounds().right + 16)
                    && event.getY() <= (thumb.getBounds().bottom + 16) && event.getY() >= (thumb.getBounds().top - 16))) {
                // Returning false on a down rejects the gesture, so its later moves and up are not
                // delivered to this view.
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // ACTION_UP ends the drag in the superclass, and is then returned unhandled.
            super.onTouchEvent(event);
            return false;
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumb = thumb;
    }
}
