package com.jalbebex.citilux.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;


import com.jalbebex.citilux.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundWheelColorViewTest {

    private final int[] reported = new int[1];

    private RoundWheelColorView inflateWheel() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DayTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_color, new FrameLayout(context), false);
        assertTrue(root.findViewById(R.id.button_memory1_mode) instanceof LongClickImageView);
        RoundWheelColorView wheel = root.findViewById(R.id.color_wheel);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 800, 1000);
        wheel.setColorChangeListener((color, warmth, isChange, cancel, brightness) -> reported[0] = color);
        return wheel;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragOnTheRingReportsTheHueUnderTheFinger() {
        RoundWheelColorView wheel = inflateWheel();
        int cx = wheel.wheelCenter.x;
        int cy = wheel.wheelCenter.y;
        int r = wheel.wheelRadius;

        // right of the centre: hue 0, red
        touch(wheel, MotionEvent.ACTION_DOWN, cx + r, cy);
        touch(wheel, MotionEvent.ACTION_MOVE, cx + r, cy);
        assertEquals(Color.RED, reported[0]);

        // above the centre: hue 90, yellow-green
        touch(wheel, MotionEvent.ACTION_MOVE, cx, cy - r);
        assertEquals(255, Color.green(reported[0]));
        assertEquals(127, Color.red(reported[0]), 1);
        assertEquals(0, Color.blue(reported[0]));
    }
}
