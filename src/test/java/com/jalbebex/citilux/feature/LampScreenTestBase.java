/*
 * Shared base for screen tests that check what the app sends to StandInLamp. Before each test the
 * static light model is reset; launch bonds the lamp, starts the playback service, builds
 * MainActivity and waits until the app has read the lamp's light back. Tests then count light
 * frames and compare the last one, while the helpers click, press back and drag on the colour
 * wheel with the main looper run by hand. close tears the activity down and clears lampLight, so
 * the next test's lamp starts with its own light.
 */
package com.jalbebex.citilux.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.common.view.RoundWheelColorView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.alarm.model.ColorPalette;
import app.alarm.model.LightState;
import standin.StandInLamp;

/** Starts the app joined to the stand-in lamp, and reads the light frames (0x5383) the lamp got. */
public abstract class LampScreenTestBase {

    static final int LIGHT = 0x5383;

    ActivityController<MainActivity> controller;
    StandInLamp lamp;

    @Before
    public void resetLight() {
        // Statics outlive a test, so the last lamp and the light model are reset; with lamp null,
        // launch waits for this test's own connection.
        AppHarness.lamp = null;
        LightState.color = ColorPalette.BLACK;
        LightState.light = 0;
        LightState.yellow = 0;
        LightState.type = 0x50;
        LightState.level = 1f;
        LightState.index = 0;
        LightState.isWarm = false;
        LightState.isOn = false;
        LightState.effect = 0;
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppHarness.lampLight = null;
    }

    MainActivity activity() {
        return controller.get();
    }

    /** Launches the app with the lamp bonded and lit white, and waits until it has read the lamp's light back. */
    MainActivity launch() {
        return launch(0x00FFFFFF, 0x50);
    }

    /** Launches the app with the lamp lit wireColor / state, and waits until the app has read that light back. */
    MainActivity launch(int wireColor, int state) {
        AppHarness.lampLight = new int[]{wireColor, state};
        AppHarness.bondLamp();
        AppHarness.startPlaybackService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The wire word has G and B swapped, so the colour the app should show takes R from bits
        // 16-23, G from the low byte and B from bits 8-15: wire 0x00102030 gives rgb(0x10, 0x30,
        // 0x20), with Color.rgb adding full alpha.
        int shown = Color.rgb(wireColor >> 16 & 0xff, wireColor & 0xff, wireColor >> 8 & 0xff);
        // Ready means the lamp has received a 0x5182 frame and the light model holds the lamp's
        // state byte and the unswapped colour.
        assertTrue("lamp state read back", AppHarness.waitFor(() -> AppHarness.lamp != null
                && AppHarness.lamp.received.contains(0x5182) && LightState.type == (state & 0xff)
                && LightState.color == shown, 10000));
        lamp = AppHarness.lamp;
        return activity();
    }

    long frames() {
        // Counts every light frame the lamp has received on this connection.
        return lamp.received.stream().filter(k -> k == LIGHT).count();
    }

    /**
     * Waits, without running the main looper, until the lamp has got more than {@code before} light
     * frames and the last one is (color word, state word).
     */
    void expectLight(long before, int color, int state) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 s of real time; since the looper is not run
        // here, frames have to come from work already under way on other threads.
        for (int i = 0; i < 500 && !(frames() > before && lamp.lightColor == color && lamp.lightState == state); i++) {
            Thread.sleep(10);
        }
        assertTrue("a light frame was sent", frames() > before);
        assertLight(color, state);
    }

    /** The last light frame is (color word, state word). */
    void assertLight(int color, int state) {
        // Compared as hex strings so a failure shows readable words.
        assertEquals("colour word", Integer.toHexString(color), Integer.toHexString(lamp.lightColor));
        assertEquals("state word", Integer.toHexString(state), Integer.toHexString(lamp.lightState));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    <T extends View> T view(int id) {
        return activity().findViewById(id);
    }

    boolean shown(int id) {
        View v = activity().findViewById(id);
        return v != null && v.isShown();
    }

    void click(int id) {
        // performClick is true only when a click listener took the click.
        assertTrue("clickable " + activity().getResources().getResourceEntryName(id), view(id).performClick());
        idle(100);
    }

    boolean back() {
        boolean consumed = activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
        return consumed;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag that lands on (x, y): down, move there, up. */
    static void drag(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** x on the wheel's slider tracks for a fraction 0..1. */
    static float trackX(RoundWheelColorView wheel, float fraction) {
        // Fraction 0 is trackStart and 1 is trackEnd; 0.5 lands halfway between.
        return wheel.trackStart + fraction * (wheel.trackEnd - wheel.trackStart);
    }

    static float warmthY(RoundWheelColorView wheel) {
        return wheel.warmthTrackBounds.centerY();
    }

    static float brightnessY(RoundWheelColorView wheel) {
        return wheel.brightnessTrackBounds.centerY();
    }

    /** The colour word as the app sends it: G and B bytes swapped. */
    static int wire(int argb) {
        // Keeps alpha and red, moves blue into bits 8-15 and green into the low byte: 0xFF112233
        // becomes 0xFF113322.
        return argb & 0xFFFF0000 | (argb & 0xFF) << 8 | (argb >> 8 & 0xFF);
    }
}
