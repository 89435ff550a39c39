/*
 * Image view that fires a listener after being held down. A press cancels any earlier Timer,
 * starts a new one and schedules a CountdownTask after one second. timerHandler reads each
 * message's obj as a long: 0 ends the countdown, vibrates and calls the listener, any other value
 * schedules the next one-second task unless the finger was lifted. Lifting sets released and
 * cancels the timer.
 */
package com.jalbebex.citilux.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.timer.CountdownTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：长按后触发回调的view
 */
public class LongClickImageView extends AppCompatImageView {
    public OnTimerComeListener timerListener;
    /**
     * pressTime is reset from touchTime on each press and when the countdown ends.
     */
    public long pressTime;
    public long touchTime;
    public boolean released;
    public Context context;

    public boolean longPressed;

    public LongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 长按时间到来时的处理动作接口
     */
    public interface OnTimerComeListener {
        public void onTimerCome();
    }

    public TimerTask timerTask = null;
    public Timer timer = null;

    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is cast to long, so it must be a Long; another type throws ClassCastException
            // and null throws NullPointerException.
            if ((long) msg.obj == 0) {
                pressTime = touchTime;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // longPressed is true only while the vibration and listener call run, and is
                // cleared right after.
                longPressed = true;
                if (timerListener != null) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {500, 200};
                    // With pattern {500, 200} and repeat -1 the device waits 500 ms, vibrates 200
                    // ms, and does not repeat.
                    vibrator.vibrate(pattern, -1);
                    timerListener.onTimerCome();
                }
                Log.v("2222", "=====>====>");
                longPressed = false; // 触发后，状态位恢复
            } else {
                if (!released) {
                    // 手指未抬起时继续计时
                    timerTask = new CountdownTask(LongClickImageView.this);
                    timer.schedule(timerTask, 1000);
                }
            }
        }
    };

    /**
     * 长按时间到来时的回调函数
     */
    public void setOnTimerComeListener(OnTimerComeListener timerListener) {
        this.timerListener = timerListener;
    }

    /**
     * 手工设置时间
     */
    public void setTouchTime(long time) {
        // touchTime is the start value that pressTime returns to on every press.
        pressTime = time;
        touchTime = time;
    }

    /**
     * 实时进行处理时间
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                pressTime = touchTime;
                // Cancelling the previous timer first means only one countdown runs per press.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (timer == null) {
                    timer = new Timer();

                }
                if (!released) {
                    timerTask = new CountdownTask(LongClickImageView.this);
                    timer.schedule(timerTask, 1000);

                }
                break;
            case MotionEvent.ACTION_UP:
                // Release cancels the countdown and its thread, and stops the handler from
                // rescheduling.
                released = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            // ACTION_UP falls through to default, which only breaks.
            default:
                break;
        }
        // The event still reaches the superclass, so ordinary click handling keeps working
        // alongside the countdown.
        return super.onTouchEvent(event);
    }

}
