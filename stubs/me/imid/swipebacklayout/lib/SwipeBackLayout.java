/*
 * Stand-in for me.imid.swipebacklayout.lib.SwipeBackLayout of the SwipeBackLayout library
 * (me.imid:swipebacklayout), which no reachable registry serves. Only the members this app calls:
 * a layout wrapped around an activity's content that follows a drag starting at the tracked edge
 * and finishes the activity when the drag is let go far enough.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    /** Edge flag for the left edge. */
    public static final int EDGE_LEFT = 1;

    /** Share of the width a drag must pass for the activity to finish when it is let go. */
    private static final float SCROLL_THRESHOLD = 0.3f;
    /** Width of the touch band at the edge, in dp. */
    private static final int EDGE_SIZE_DP = 20;

    private final int edgeSize;
    private int trackingEdges = EDGE_LEFT;
    private Activity activity;
    private View content;
    private boolean dragging;
    private float downX;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Sets the edges a drag may start from (EDGE_LEFT). */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    /** Moves the activity's content into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only EDGE_LEFT is honoured; the library also tracks drags from the right and bottom
        // edges.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (trackingEdges & EDGE_LEFT) != 0 && ev.getX() <= edgeSize) {
            dragging = true;
            downX = ev.getX();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging || content == null) {
            return super.onTouchEvent(ev);
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only the distance is checked, and the content jumps into place at once. The
                // library also finishes on a fast enough fling and animates the content to its
                // final position.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() * SCROLL_THRESHOLD) {
                    content.setTranslationX(getWidth());
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
