/*
 * Robolectric tests of the main shell, the lamp screen and the settings screens, each starting
 * from launch in the base class. Lamp behaviour is judged only at StandInLamp: a gesture, key or
 * broadcast is applied, then expectLight waits for more frames than the count taken just before
 * and checks the last colour and state words. Shell and settings behaviour is judged from shown
 * views, toasts, shared preferences and the resolved theme. Frame checks in a row use n, n + 1, n
 * + 2, so each action has to send at least one light frame.
 */
package com.jalbebex.citilux.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.RoundWheelColorView;
import com.jalbebex.citilux.receiver.ControlReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collection;

import app.alarm.model.LightState;
import app.event.SystemAlertEvent;
import app.lamp.core.prefs.AppPreferences;
import com.lamp.app.settings.GlobalData;

/** The shell, the lamp screen (checked at the stand-in lamp) and the settings. */
@RunWith(RobolectricTestRunner.class)
public class LampSettingsJobsTest extends LampScreenTestBase {

    private RoundWheelColorView wheel() {
        return view(R.id.color_wheel);
    }

    private String screen() {
        return AppHarness.texts(activity().getWindow().getDecorView());
    }

    private SharedPreferences presets() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppPreferences.FILE, Context.MODE_PRIVATE);
    }

    // ---- shell ----

    @Test
    public void tabsSwapScreensAndKeepTheLampAndMusicScreens() throws Exception {
        MainActivity activity = launch();
        assertTrue("starts on the lamp tab", shown(R.id.color_wheel));
        // The fragments are kept so later switches can be checked for reusing the same lamp and
        // music screens rather than making new ones.
        Object lampScreen = activity.colorFragment;
        click(R.id.bluemusic_textview);
        Object musicScreen = activity.musicFragment;
        assertTrue(shown(R.id.music_pager));
        assertFalse(shown(R.id.color_wheel));
        click(R.id.alarms_textview);
        assertTrue(shown(R.id.alarm_lists));
        click(R.id.bluetoothoff_on_textview);
        assertTrue(shown(R.id.linear_alarm_name));
        click(R.id.mlihgt_textview);
        assertTrue(shown(R.id.color_wheel));
        // The same lamp fragment object is back in the content container after every other tab has
        // been visited.
        assertSame(lampScreen, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        click(R.id.bluemusic_textview);
        assertSame(musicScreen, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertTrue(view(R.id.bluemusic_textview).isSelected());
    }

    @Test
    public void backOnceShowsTheToastAndTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity activity = launch();
        // The app leaves through System.exit; a security manager that throws on exit turns that
        // into a catchable SecurityException and allows every other check, and the finally block
        // restores the previous one.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back();
            assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
            activity.lastBackPressTime -= 2500; // two and a half seconds pass (the app reads the wall clock)
            // Clearing the toasts makes sure the next assertion sees a new toast, not the first
            // one.
            ShadowToast.reset();
            back();
            assertEquals("after 2 s the first press again", activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
            try {
                back();
                fail("the second press within two seconds leaves the app");
            } catch (SecurityException expected) {
                // Exit status 0 is the one the app passes.
                assertEquals("exit 0", expected.getMessage());
            }
        } finally {
            System.setSecurityManager(previous);
        }
        // Leaving also unbinds the playback service connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.playbackConnection));
    }

    @Test
    public void aSystemAlertShowsItsMessage() throws Exception {
        launch();
        // A SystemAlertEvent posted on the default EventBus turns its text into a toast once the
        // looper runs.
        EventBus.getDefault().post(new SystemAlertEvent("No music found"));
        idle(100);
        assertEquals("No music found", ShadowToast.getTextOfLatestToast());
    }

    // ---- wheel, warmth, brightness ----

    @Test
    public void wheelWarmthAndBrightnessDragsSendTheLight() throws Exception {
        launch();
        RoundWheelColorView wheel = wheel();
        // above the centre: hue 90, yellow-green
        long n = frames();
        // One wheel radius straight above the centre.
        drag(wheel, wheel.wheelCenter.x, wheel.wheelCenter.y - wheel.wheelRadius);
        // Masking out red checks alpha FF, green FF and blue 0; red is checked on its own as 127
        // plus or minus 1.
        assertEquals(0xFF00FF00, wheel.lastColor & 0xFF00FFFF);
        assertEquals(127, Color.red(wheel.lastColor), 1);
        // The frame's colour is the wire form of the picked colour, with the plain state 0x50.
        expectLight(n, wire(wheel.lastColor), 0x50);

        n = frames();
        drag(wheel, trackX(wheel, 0.5f), warmthY(wheel));
        // lastWarmth is the index the half-way drag picked, about 127.
        int index = wheel.lastWarmth;
        assertEquals(127, index, 1);
        // A warm light sends black as colour and puts the warmth in the state word: index in bits
        // 16-23, 255 - index in bits 8-15 and 0x50 below, so index 127 gives 0x7F8050.
        expectLight(n, 0xFF000000, index << 16 | (255 - index) << 8 | 0x50);

        n = frames();
        drag(wheel, trackX(wheel, 0.5f), brightnessY(wheel));
        // Half brightness halves both warmth bytes with truncation: 127 and 128 become 63 and 64,
        // giving state 0x3F4050.
        expectLight(n, 0xFF000000, (int) (index * 0.5f) << 16 | (int) ((255 - index) * 0.5f) << 8 | 0x50);
    }

    // ---- RGB sliders ----

    @Test
    public void centreTapOpensTheSlidersEachSendsCloseAndBackReturn() throws Exception {
        // Wire 0x00102030 shows as rgb(0x10, 0x30, 0x20), so the red slider starts at 0x10.
        launch(0x00102030, 0x50);
        RoundWheelColorView wheel = wheel();
        // A tap at the wheel centre swaps the wheel for the RGB sliders.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.wheelCenter.x, wheel.wheelCenter.y);
        touch(wheel, MotionEvent.ACTION_UP, wheel.wheelCenter.x, wheel.wheelCenter.y);
        idle(100);
        assertTrue(shown(R.id.layout_color_sliders));
        assertFalse(shown(R.id.layout_color_wheel));
        assertEquals(0x10, this.<SeekBar>view(R.id.redSeekBar).getProgress());

        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        SeekBar red = view(R.id.redSeekBar);
        SeekBar green = view(R.id.greenSeekBar);
        SeekBar blue = view(R.id.blueSeekBar);
        // Each key press should add one light frame, so the three checks wait for more than n, n +
        // 1 and n + 2 frames.
        long n = frames();
        red.onKeyDown(right.getKeyCode(), right);
        int r = red.getProgress();
        assertTrue(r > 0x10);
        expectLight(n, 0xFF002030 | r << 16, 0x50); // colour rgb(r, 0x30, 0x20): G and B swapped
        green.onKeyDown(right.getKeyCode(), right);
        // After the green step the low byte of the wire word is the green progress, with blue 0x20
        // still in bits 8-15.
        expectLight(n + 1, 0xFF002000 | r << 16 | green.getProgress(), 0x50);
        blue.onKeyDown(right.getKeyCode(), right);
        // After the blue step bits 8-15 hold the blue progress.
        expectLight(n + 2, 0xFF000000 | r << 16 | blue.getProgress() << 8 | green.getProgress(), 0x50);
        assertTrue(blue.getProgress() > 0x20);
        // Moving a slider leaves the normal effect selected.
        assertTrue(view(R.id.button_effect_normal).isSelected());

        click(R.id.button_close_color_sliders_layout);
        assertTrue(shown(R.id.layout_color_wheel));
        assertFalse(shown(R.id.layout_color_sliders));

        // This time only a down event at the centre is sent before the sliders are checked as
        // shown.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.wheelCenter.x, wheel.wheelCenter.y);
        idle(100);
        assertTrue(shown(R.id.layout_color_sliders));
        assertTrue("back closes the sliders first", back());
        assertTrue(shown(R.id.layout_color_wheel));
        assertFalse(shown(R.id.layout_color_sliders));
    }

    // ---- effects ----

    @Test
    public void effectsSendTheirCodesAndHighlightTheirToggle() throws Exception {
        // Wire 0xFF113322 is the colour 0xFF112233.
        launch(0xFF113322, 0x50);
        long n = frames();
        view(R.id.button_effect_normal).performClick();
        expectLight(n, 0xFF113322, 0x50);
        assertTrue(view(R.id.button_effect_normal).isSelected());

        // Candle keeps the colour word and changes the state word to 0x5A.
        view(R.id.button_effect_candle).performClick();
        expectLight(n + 1, 0xFF113322, 0x5A);
        assertTrue(view(R.id.button_effect_candle).isSelected());
        assertFalse(view(R.id.button_effect_normal).isSelected());

        // Rainbow first sends the plain colour, then a second frame with colour 0 and state 0x53.
        view(R.id.button_effect_rainbow).performClick();
        expectLight(n + 2, 0xFF113322, 0x50);
        // 900 ms of looper time plus 100 ms of real time for the lamp thread: the count must still
        // be n + 3, so the second step has not come early.
        idle(900);
        Thread.sleep(100);
        assertEquals("second step only after one second", n + 3, frames());
        idle(200);
        // With 1100 ms of looper time run, the second rainbow frame has arrived.
        expectLight(n + 3, 0, 0x53);
        assertTrue(view(R.id.button_effect_rainbow).isSelected());

        view(R.id.button_effect_jump).performClick();
        expectLight(n + 4, 0xFF113322, 0x50);
        // Jump likewise sends the colour first and its own state 0x61 about a second later.
        idle(1100);
        expectLight(n + 5, 0xFF113322, 0x61);
        assertTrue(view(R.id.button_effect_jump).isSelected());
        assertFalse(view(R.id.button_effect_rainbow).isSelected());
    }

    // ---- presets ----

    @Test
    public void longPressStoresThePresetAndAClickRecallsIt() throws Exception {
        MainActivity activity = launch(0xFF113322, 0x50);
        // Only a down event is sent; waitFor keeps the looper running until the long press writes
        // the M1 preset, with 6 s of wall time for a 3 s hold.
        touch(view(R.id.button_memory1_mode), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue("held 3 s", AppHarness.waitFor(() -> presets().contains("M1_type"), 6000));
        touch(view(R.id.button_memory1_mode), MotionEvent.ACTION_UP, 5, 5);
        assertEquals(activity.getString(R.string.jiyi), ShadowToast.getTextOfLatestToast());
        // The preset holds the colour unswapped, 0xFF112233 for wire 0xFF113322, and the state
        // byte.
        assertEquals(0xFF112233, presets().getInt("M1_color", 0));
        assertEquals(0x50, presets().getInt("M1_type", 0));

        RoundWheelColorView wheel = wheel();
        // Dragging to the wheel's right edge changes the colour first, so the frame after the
        // click can only come from the stored preset.
        drag(wheel, wheel.wheelCenter.x + wheel.wheelRadius, wheel.wheelCenter.y);
        long n = frames();
        view(R.id.button_memory1_mode).performClick();
        expectLight(n, 0xFF113322, 0x50);
        assertTrue(view(R.id.button_memory1_mode).isSelected());
    }

    @Test
    public void notificationLampButtonsReachTheScreensDispatcher() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        long n = frames();
        // Each broadcast goes explicitly to ControlReceiver, and the lamp screen carries it out.
        app.sendBroadcast(new Intent("com.jalbebex.citilux.action.LAMP_NIGHT").setClass(app, ControlReceiver.class));
        idle(100);
        expectLight(n, 0xFF000500, 0x50); // built-in night blue rgb(0, 0, 5)
        assertTrue(view(R.id.button_night_mode).isSelected());

        app.sendBroadcast(new Intent("com.jalbebex.citilux.action.LAMP_MAX").setClass(app, ControlReceiver.class));
        idle(100);
        // Maximum brightness sends black as colour with 0x80 and 0x7F as the state word's warmth
        // bytes.
        expectLight(n + 1, 0xFF000000, 0x80 << 16 | 0x7F << 8 | 0x50);
        assertTrue(view(R.id.button_max_brightness_mode).isSelected());

        app.sendBroadcast(new Intent("com.jalbebex.citilux.action.LAMP_ON_OFF").setClass(app, ControlReceiver.class));
        idle(100);
        // Off sends colour 0 and the bare state 0x50.
        expectLight(n + 2, 0, 0x50);

        app.sendBroadcast(new Intent("com.jalbebex.citilux.action.LAMP_ON_OFF").setClass(app, ControlReceiver.class));
        idle(100);
        expectLight(n + 3, 0, 0x80 << 16 | 0x7F << 8 | 0x50); // warm and cool as they were
    }

    // ---- power ----

    @Test
    public void powerGoesOffAndOnAgain() throws Exception {
        launch(0xFF113322, 0x50);
        long n = frames();
        click(R.id.button_on_off); // the lamp reported its light, the app has not lit it yet
        expectLight(n, 0xFF113322, 0x50);
        click(R.id.button_on_off);
        // The second press turns the lamp off: colour 0, state 0x50.
        expectLight(n + 1, 0, 0x50);
        click(R.id.button_on_off);
        expectLight(n + 2, 0xFF113322, 0x50);

        // a warm light at half brightness comes back as it was, however often it goes off and on
        RoundWheelColorView wheel = wheel();
        n = frames();
        // Warmth at the middle, then brightness at the middle; the two drags send at least two
        // frames, so the check waits for more than n + 1.
        drag(wheel, trackX(wheel, 0.5f), warmthY(wheel));
        drag(wheel, trackX(wheel, 0.5f), brightnessY(wheel));
        int index = wheel.lastWarmth;
        // The warmth-drag formula with each warmth byte halved by a brightness of 0.5.
        int warm = (int) (index * 0.5f) << 16 | (int) ((255 - index) * 0.5f) << 8 | 0x50;
        expectLight(n + 1, 0xFF000000, warm);
        for (int i = 0; i < 2; i++) {
            n = frames();
            click(R.id.button_on_off);
            expectLight(n, 0, 0x50);
            click(R.id.button_on_off);
            // Turning on again restores the halved warm state word, not full brightness, on every
            // round.
            expectLight(n + 1, 0, warm);
        }
    }

    // ---- state read back ----

    @Test
    public void stateReadBackWhileTheLampScreenIsHiddenKeepsTheBrightnessAndShowsOnReturn() throws Exception {
        launch();
        // Leaving the lamp tab keeps the lamp screen hidden while the link drops and comes back.
        click(R.id.bluetoothoff_on_textview);
        // the lamp goes out of reach and comes back lit candle: the app reads its light back once the link is ready
        AppHarness.lampLight = new int[]{0xFF113322, 0x5A};
        // The app's socket is read from its adapter; closing the feeder ends the app's input
        // stream, so the app drops the link and bluzManager becomes null.
        BluetoothSocket socket = ReflectionHelpers.getField(activity().getAdapter(), "socket");
        shadowOf(socket).getInputStreamFeeder().close();
        assertTrue(AppHarness.waitFor(() -> MainActivity.bluzManager == null, 3000));
        // Pausing and resuming the activity brings the link back, with a new StandInLamp lit from
        // lampLight.
        controller.pause().resume();
        assertTrue(AppHarness.waitFor(() -> LightState.type == 0x5A, 5000));
        assertEquals("the mode byte is not the 0-1 brightness", 1f, LightState.level, 0f);

        click(R.id.mlihgt_textview);
        assertTrue(view(R.id.button_effect_candle).isSelected());
        // The wheel shows the unswapped colour 0xFF112233 of wire 0xFF113322.
        assertEquals(0xFF112233, wheel().getColor());
    }

    // ---- settings menu ----

    @Test
    public void settingsMenuShowsItsLabelsAndEachRowOpensItsScreen() throws Exception {
        launch();
        click(R.id.bluetoothoff_on_textview);
        String menu = screen();
        // The menu shows the bonded lamp's name and the labels Dark and System default.
        assertTrue(menu, menu.contains(AppHarness.LAMP_NAME));
        assertTrue(menu, menu.contains("Dark"));
        assertTrue(menu, menu.contains("System default"));
        // About and manual: tested below.
        int[][] rows = {{R.id.linear_alarm_name, R.id.fragment_bluetooth_list}, {R.id.linear_Email, R.id.radio_locale},
                {R.id.linear_shuoming, R.id.radio_style}, {R.id.link_reset_memory, R.id.button_reset_memory}};
        // Each pair is a menu row and a view its screen shows; every such screen hides the tab
        // bar, and back returns to the menu with the tab bar shown.
        for (int[] row : rows) {
            click(row[0]);
            assertTrue(activity().getResources().getResourceEntryName(row[1]), shown(row[1]));
            assertFalse("tab bar hidden", shown(R.id.main_tool_layout));
            back();
            assertTrue(shown(R.id.linear_alarm_name));
            assertTrue(shown(R.id.main_tool_layout));
        }
    }

    // ---- style ----

    @Test
    public void styleIsStoredAndTheAppComesBackInIt() throws Exception {
        // A night-mode change recreates every live AppCompat activity, also those other tests left alive.
        Field live = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // Emptied by reflection before launching, so only this test's activity follows the night
        // change.
        live.setAccessible(true);
        ((Collection<?>) live.get(null)).clear();
        // A stored Theme of true starts the app in the light style, shown as Light in the menu
        // with night mode off.
        RuntimeEnvironment.getApplication().getSharedPreferences("theme", Context.MODE_PRIVATE).edit().putBoolean("Theme", true).apply();
        launch();
        click(R.id.bluetoothoff_on_textview);
        assertTrue(screen(), screen().contains("Light"));
        assertEquals(Configuration.UI_MODE_NIGHT_NO, activity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        click(R.id.linear_shuoming);
        view(R.id.style_night).performClick();
        idle(300);
        // Choosing night stores Theme false; the default of true in this read means a missing key
        // fails as well.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("theme", Context.MODE_PRIVATE).getBoolean("Theme", true));
        assertFalse(GlobalData.isDayStyle);
        // controller.get() now yields the activity the style change recreated.
        MainActivity recreated = activity();
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        // Its theme resolves colorPrimary to 0xFF263238 and its configuration is in night mode.
        assertEquals(0xFF263238, primary.data);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // the window was made in the night theme: its background is the dark one
        assertEquals(0xFF303030, ((ColorDrawable) recreated.getWindow().getDecorView().getBackground()).getColor());
        assertTrue(screen(), screen().contains("Dark"));
    }

    // ---- language ----

    @Test
    public void languageIsStoredAndTheTextsFollowIt() throws Exception {
        launch();
        click(R.id.bluetoothoff_on_textview);
        click(R.id.linear_Email);
        // reb_3 stores the locale code ru under pref_locale in the style preferences, and the menu
        // texts change to Russian at once.
        view(R.id.reb_3).performClick();
        idle(300);
        assertEquals("ru", RuntimeEnvironment.getApplication().getSharedPreferences("style", Context.MODE_PRIVATE)
                .getString("pref_locale", ""));
        String menu = screen();
        assertTrue(menu, menu.contains("О приложении"));
        assertTrue(menu, menu.contains("Русский"));

        click(R.id.linear_Email);
        // reb_2 switches the texts back to English.
        view(R.id.reb_2).performClick();
        idle(300);
        assertTrue(screen(), screen().contains("About"));
        assertTrue(screen(), screen().contains("English"));
    }

    // ---- reset memory ----

    @Test
    public void resetMemoryClearsTheCheckedPresetsAndConfirms() throws Exception {
        // Two presets are stored before launch; only the M1 box is checked, so only M1's keys are
        // removed.
        presets().edit().putInt("M1_type", 0x50).putInt("M1_color", 0xFF112233)
                .putInt("M2_type", 0x50).putInt("M2_color", 0xFF445566).apply();
        MainActivity activity = launch();
        click(R.id.bluetoothoff_on_textview);
        click(R.id.link_reset_memory);
        view(R.id.reset_m1_checkbox).performClick();
        click(R.id.button_reset_memory);
        assertEquals(activity.getString(R.string.message_memory_reset_success), ShadowToast.getTextOfLatestToast());
        assertFalse(presets().contains("M1_type"));
        assertFalse(presets().contains("M1_color"));
        assertEquals(0x50, presets().getInt("M2_type", 0));
        // After the reset the settings menu is shown again.
        assertTrue("closed", shown(R.id.linear_alarm_name));
    }

    // ---- about and manual ----

    @Test
    public void aboutAndManualOpenAndGoBack() throws Exception {
        launch();
        click(R.id.bluetoothoff_on_textview);
        click(R.id.linear_about);
        // The about screen shows the version text checked here, and its back button returns to the
        // menu.
        assertTrue(screen(), screen().contains("1.1.51"));
        click(R.id.button_navigation_back);
        assertTrue(shown(R.id.linear_alarm_name));
        click(R.id.linear_fankui);
        // The manual screen shows the whole manual_text string.
        assertTrue(screen(), screen().contains(activity().getString(R.string.manual_text)));
        click(R.id.button_navigation_back);
        assertTrue(shown(R.id.linear_alarm_name));
    }
}
