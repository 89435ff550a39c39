/*
 * Drives the lamp screen and its settings menu through LampScreenTestBase's launch, drag and frame
 * helpers, then checks what reaches the lamp and what the screen shows. Each test reads the frame
 * count before a gesture and checks later frames against it. That shows both what one gesture
 * sends and that another sends nothing. LightState's static level, index and isWarm carry the
 * wheel's state from the drags to the assertions.
 */
package com.jalbebex.citilux.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.RoundWheelColorView;
import com.jalbebex.citilux.receiver.ControlReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.alarm.model.LightState;

/** The rules the lamp screen and the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LampSettingsRulesTest extends LampScreenTestBase {

    @Test
    public void warmLevelsAreFlooredAtSixAndZeroStaysZero() throws Exception {
        launch();
        RoundWheelColorView wheel = view(R.id.color_wheel);
        long n = frames();
        drag(wheel, wheel.trackEnd, warmthY(wheel)); // all warm: yellow 255, light 0
        expectLight(n, 0xFF000000, 255 << 16 | 0x50);
        n = frames();
        // Dimming to a tenth keeps yellow at (int)(255 * 0.1) = 25, above the floor. The white
        // byte, 0 before, stays 0 and is not raised to 6.
        drag(wheel, trackX(wheel, 0.1f), brightnessY(wheel));
        float level = LightState.level;
        assertEquals(0.1f, level, 0.01f);
        expectLight(n, 0xFF000000, (int) (255 * level) << 16 | 0x50);
        n = frames();
        drag(wheel, trackX(wheel, 0.15f), warmthY(wheel));
        int index = LightState.index;
        // Warming at this level puts yellow, index * level, between 1 and 6, so the frame must
        // carry 6 instead. For instance, index 38 at level 0.1 gives 3.8, raised to 6, with white
        // (int)(217 * 0.1) = 21.
        assertTrue("yellow below 6 before the floor", index * level >= 1 && index * level < 6);
        expectLight(n, 0xFF000000, 6 << 16 | (int) ((255 - index) * level) << 8 | 0x50);
    }

    @Test
    public void aWarmLightReadBackTakesItsWarmthFromTheLampsYellow() {
        // Warmth is read back as yellow over level: 100 / (150 / 255) = 170, with one either way
        // allowed for rounding.
        launch(0, 100 << 16 | 50 << 8 | 0x50); // yellow 100, white 50: level 150 / 255
        assertTrue(AppHarness.waitFor(() -> LightState.isWarm, 3000));
        assertEquals(170, LightState.index, 1);
    }

    @Test
    public void aPresetRecallThatFindsNothingStoredSendsNothing() throws Exception {
        MainActivity activity = launch();
        long n = frames();
        view(R.id.button_memory1_mode).performClick();
        assertEquals(activity.getString(R.string.not_light), ShadowToast.getTextOfLatestToast());
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.jalbebex.citilux.action.LAMP_M1").setClass(app, ControlReceiver.class));
        // Idling and then sleeping gives any send started by the click or the broadcast time to
        // arrive before the frame count is compared.
        idle(300);
        Thread.sleep(200);
        assertEquals(n, frames());
    }

    @Test
    public void whileTheSlidersAreOpenAButtonOnlyClosesThem() throws Exception {
        launch();
        RoundWheelColorView wheel = view(R.id.color_wheel);
        // With the sliders opened by a press on the wheel's centre, the on/off click must only
        // close them: the wheel shows again and no frame follows.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.wheelCenter.x, wheel.wheelCenter.y);
        idle(100);
        long n = frames();
        click(R.id.button_on_off);
        assertTrue(shown(R.id.layout_color_wheel));
        assertFalse(shown(R.id.layout_color_sliders));
        Thread.sleep(200);
        assertEquals(n, frames());
    }

    @Test
    public void settingsSayNoDeviceWithoutALamp() {
        AppHarness.startPlaybackService();
        // No lamp is bonded here, so the settings menu has no device to offer.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity().findViewById(R.id.bluetoothoff_on_textview).performClick();
        idle(300);
        String menu = AppHarness.texts(activity().getWindow().getDecorView());
        assertTrue(menu, menu.contains(activity().getString(R.string.settings_no_device_link)));
    }
}
