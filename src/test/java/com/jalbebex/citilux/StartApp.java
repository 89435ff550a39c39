/*
 * Runs the app once from the launcher's starting point, optionally scripted by system properties,
 * and prints what ends up on screen. start() sets up the lamp bond, the phone clock, the music
 * library and the playback service before building the activity, then grants permissions and runs
 * the app. Each step named in start.clicks is applied to the current activity and followed by a
 * second of running and a print of the lamp's last light. run keeps handing the playback service
 * its intents through MusicSetup.deliver while the looper turns, and touch builds the raw events
 * for holds and touches.
 */
package com.jalbebex.citilux;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.music.MusicSetup;
import com.jalbebex.citilux.receiver.ControlReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way the launcher does (README: the start command), with the stand-in lamp
 * bonded unless -Dstart.lamp=false, and a small music library on the phone (MusicSetup).
 * -Dstart.clicks=step1,step2 runs those steps in turn (see the README); -Dstart.ring=true then lets
 * the alarm the app armed go off at its time, as the system's alarm does. Prints the texts on the
 * screen and saves target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value but the exact string false bonds the lamp, including no property at all.
        if (!"false".equals(System.getProperty("start.lamp"))) {
            AppHarness.bondLamp();
        }
        // the phone's clock at today's time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MusicSetup.library();
        // The service has to exist and be bindable before the activity is built, so the activity
        // finds it to bind to.
        MusicSetup.service = AppHarness.startPlaybackService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the system answers the permission request at once: they are granted
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
        run(3000);
        String clicks = System.getProperty("start.clicks", "");
        // An empty property yields one empty step, which the loop skips, as it does for doubled
        // commas.
        for (String step : clicks.split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            // the style and language screens recreate the activity
            activity = controller.get();
            System.out.println("> " + step);
            if (step.equals("back")) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (step.startsWith("broadcast:")) {
                // The text after the ten characters of broadcast: is the action, sent explicitly
                // to ControlReceiver; broadcast:X sends action X.
                activity.sendBroadcast(new Intent(step.substring(10)).setClass(activity, ControlReceiver.class));
            } else {
                // id, hold:id@millis, or touch:id@XxY (down, move and up at that pixel of the view)
                String[] parts = step.split("[:@]");
                String name = step.contains(":") ? parts[1] : step;
                // getIdentifier returns 0 for an unknown name, findViewById then gives null, and
                // the step ends in the not-on-screen message.
                int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
                View view = activity.findViewById(id);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A view missing from the activity is looked up in the latest dialog, but only
                // while that dialog is showing.
                if (view == null && dialog != null && dialog.isShowing()) {
                    view = dialog.findViewById(id);
                }
                if (view == null) {
                    System.out.println("  (not on screen)");
                    continue;
                }
                // A hold presses at pixel (1, 1) and keeps running the app for the given
                // milliseconds before releasing, so looper timers fire during the press.
                if (step.startsWith("hold:")) {
                    touch(view, MotionEvent.ACTION_DOWN, 1, 1);
                    run(Long.parseLong(parts[2]));
                    touch(view, MotionEvent.ACTION_UP, 1, 1);
                } else if (step.startsWith("touch:")) {
                    // The coordinate part splits on the letter x, so 40x20 gives x 40 and y 20; a
                    // step in another shape throws and ends the run.
                    float x = Float.parseFloat(parts[2].split("x")[0]);
                    float y = Float.parseFloat(parts[2].split("x")[1]);
                    touch(view, MotionEvent.ACTION_DOWN, x, y);
                    touch(view, MotionEvent.ACTION_MOVE, x, y);
                    touch(view, MotionEvent.ACTION_UP, x, y);
                } else {
                    view.performClick();
                }
            }
            run(1000);
            // lamp stays null when no socket was opened, as with start.lamp=false.
            if (AppHarness.lamp != null) {
                System.out.println("  lamp light (0x5383): colour " + Integer.toHexString(AppHarness.lamp.lightColor)
                        + ", state " + Integer.toHexString(AppHarness.lamp.lightState) + ", volume " + AppHarness.lamp.volume);
            }
        }
        activity = controller.get();
        // Boolean.getBoolean reads the system property and is true only for the text true,
        // ignoring case.
        if (Boolean.getBoolean("start.ring")) {
            // the system's alarm goes off at its time: the pending intent of the wake-up alarm the app armed
            ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
            // Only the first wake-up alarm on the real-time clock is fired; any others stay
            // scheduled.
            ShadowAlarmManager.ScheduledAlarm armed = alarms.getScheduledAlarms().stream()
                    .filter(a -> a.type == AlarmManager.RTC_WAKEUP).findFirst().orElse(null);
            if (armed == null) {
                System.out.println("--- no alarm armed ---");
            } else {
                // The phone clock is moved to the trigger time first, so the app sees the alarm go
                // off at its own time.
                SystemClock.setCurrentTimeMillis(armed.triggerAtTime);
                alarms.fireAlarm(armed);
                run(1500);
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An activity start aimed at MainActivity is delivered to the running instance as
                // a new intent instead of building a second one.
                if (started != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                    controller.newIntent(started);
                }
                run(1500);
                // The popup is looked for after a further 1.5 s of running.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.isShowing()) {
                    System.out.println("--- alarm popup ---");
                    System.out.print(AppHarness.texts(popup.getContentView()));
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("--- screen ---");
        System.out.print(AppHarness.texts(root));
        AppHarness.screenshot(root, "target/start.png");
        if (AppHarness.lamp != null) {
            System.out.println("--- stand-in lamp received: " + AppHarness.lamp.received.size() + " frames ---");
        }
        System.out.println("--- screenshot: target/start.png ---");
        // Tearing the activity down ends the run.
        controller.pause().stop().destroy();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is returned to the pool once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the app for a while, handing the playback service the intents it is started with. */
    private static void run(long millis) {
        // The condition never holds, so every run lasts its full time, delivering on each pass.
        AppHarness.waitFor(() -> {
            MusicSetup.deliver();
            return false;
        }, millis);
    }
}
