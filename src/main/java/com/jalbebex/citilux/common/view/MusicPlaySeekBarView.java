/*
 * Draws a thin rounded track with a filled progress bar and reports touches along it as a 0 to 1
 * fraction. onMeasure sizes a track 7 pixels tall, centred vertically. Touches inside the track's
 * horizontal span go to the OnSeekListener. setPlayIndex turns a fraction back into the progress
 * bar's right edge.
 */
package com.jalbebex.citilux.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalbebex.citilux.R;

public class MusicPlaySeekBarView extends View {

    public RectF trackRect;
    public RectF progressRect;
    /**
     * Taken from the measure spec sizes, not from the final layout size.
     */
    public int viewWidth;
    public int viewHeight;

    public Paint bgPaint = new Paint();
    public Paint progressPaint = new Paint();
    public OnSeekListener seekListener;

    public MusicPlaySeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(getResources().getColor(R.color.bgcolor));
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        progressPaint.setColor(getResources().getColor(R.color.proscolor));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        trackRect = new RectF();
        progressRect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both bars use a 5 pixel corner radius; the progress bar is drawn second so it covers the
        // track.
        canvas.drawRoundRect(trackRect, 5f, 5f, bgPaint);
        canvas.drawRoundRect(progressRect, 5f, 5f, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // viewHeight / 2 is integer division; for height 40 the track runs from 16.5 to 23.5, and
        // for height 41 it is the same.
        trackRect.set(0, viewHeight / 2 - 3.5f, viewWidth, viewHeight / 2 + 3.5f);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // x is truncated to an int first; touches left or right of the track are ignored
                // rather than clamped.
                if (touchX >= trackRect.left && touchX <= trackRect.right) {
                    if (seekListener != null) {
                        // Progress is x divided by width, in the range 0 to 1, since x is held to
                        // the track; x 150 on width 300 gives 0.5. Down and up pass seekPlayback
                        // true, moves pass false. Before measuring, the track is empty.
                        seekListener.onSeek(touchX / (viewWidth * 1.0f), true);
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchX >= trackRect.left && touchX <= trackRect.right) {
                    if (seekListener != null) {
                        seekListener.onSeek(touchX / (viewWidth * 1.0f), false);
                    }

                }
                break;
            default:
                break;
        }
        //消费此事件
        return true;
    }

    public interface OnSeekListener {
        /**
         * progress is in the range 0 to 1; seekPlayback tells whether the touch was a down or up
         * rather than a move.
         */
        void onSeek(float progress, boolean seekPlayback);
    }

    public void setMusicPlaySeekBarChangeListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setPlayIndex(float progress) {
        Log.v("test", progress + "");
        // Before the first measure viewWidth is 0, so every progress gives a zero-width bar.
        progress *= viewWidth;
        // The bar extends 3 pixels above and below the track; for track 16.5 to 23.5 it spans 13.5
        // to 26.5, and progress 0.25 on width 300 puts its right edge at 75.
        progressRect.set(0, trackRect.top - 3, progress, trackRect.bottom + 3);
        invalidate();
    }
}
