/*
 * Builds the app state the alarm tests run in, and the helpers they drive it with. prepare sets
 * the clock, drops what earlier tests left in static singletons and stores the given alarms.
 * launch then bonds AppHarness.lamp if asked, starts PlaybackService and MainActivity, and waits
 * until both are ready. The static service, controller and popupIntent are shared across helpers,
 * so finish must run after every test. Robolectric only records started services and activities,
 * so waitFor, idle and tap pass them on through deliver on every poll.
 */
package com.jalbebex.citilux.feature.alarm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.receiver.AlarmReceiver;
import com.jalbebex.citilux.service.PlaybackService;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;
import lamp.LampController;

/** The app started with the stand-in lamp and stored alarms, on Wednesday 14 January 2026 at 08:00. */
final class AlarmSetup {

    static PlaybackService service;
    static ActivityController<MainActivity> controller;
    /** The last lock-screen popup the app started. */
    static Intent popupIntent;

    private AlarmSetup() {
    }

    /** Local time on a day of January 2026 (the 14th is a Wednesday). */
    static long at(int day, int hour, int minute) {
        // clear() zeroes seconds and milliseconds, so results match the app's trigger times
        // exactly. The default time zone makes this local time, and a day past the month's end
        // rolls over.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.JANUARY, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** An alarm with ringtone 0, lamp volume 31, phone volume 5, on the given days (0 = Sunday). */
    static AlarmEntry alarm(int id, int hour, int minute, boolean enabled, int... days) {
        // Each listed day sets repeat[day]; a day outside 0 to 6 throws, and a day listed twice
        // changes nothing.
        boolean[] repeat = new boolean[7];
        for (int day : days) {
            repeat[day] = true;
        }
        // The id ends up as the entry's soundId, the value stored(), entryOf() and the tests use
        // to tell alarms apart.
        return new AlarmEntry("Alarm " + id, hour, minute, id, 0, 31, 5, repeat, enabled);
    }

    /** Sets the clock, forgets what earlier tests left in the process-wide singletons, stores the alarms. */
    static Application prepare(long now, AlarmEntry... stored) {
        SystemClock.setCurrentTimeMillis(now);
        // The old controller is taken off the default EventBus before it is dropped, or it would
        // keep receiving events alongside the new one.
        if (PlaybackController.instance != null) {
            EventBus.getDefault().unregister(PlaybackController.instance);
            PlaybackController.instance = null;
        }
        // Sticky events left by an earlier test would otherwise be handed to new subscribers as
        // soon as they register.
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity.bluzManager = null;
        AppHarness.lamp = null;
        AlarmReceiver.ringing = null;
        popupIntent = null;
        Application app = RuntimeEnvironment.getApplication();
        for (AlarmEntry a : stored) {
            LampController.saveAlarm(app, a);
        }
        return app;
    }

    /** Launches the app with the lamp, the storage permission granted (the default ringtone loads). */
    static MainActivity launch(AlarmEntry... stored) {
        return launch(true, stored);
    }

    static MainActivity launch(boolean lamp, AlarmEntry... stored) {
        Application app = prepare(at(14, 8, 0), stored);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every media source reports a 28000 ms duration and no preparation delay, so the shadow
        // MediaPlayer can prepare any ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(28000, 0));
        if (lamp) {
            AppHarness.bondLamp();
        }
        service = AppHarness.startPlaybackService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Robolectric does not answer permission requests, so the callback is invoked by hand; a
        // result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
        PlaybackController music = PlaybackController.getInstance(activity);
        // Ready means the music folders are loaded and the service is bound. With a lamp it also
        // means bluzManager is set and 0x5100 is among what the lamp received. The assertion fails
        // after 5 s.
        assertTrue(waitFor(() -> !music.folders.isEmpty() && music.service != null
                && (!lamp || MainActivity.bluzManager != null && AppHarness.lamp.received.contains(0x5100)), 5000));
        return activity;
    }

    static void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Cleared so that a second call, such as tearDown after a test already finished, does
            // nothing.
            controller = null;
        }
    }

    /** Hands the service the intents the app started it with, and MainActivity (singleTop) its new intents. */
    static void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Start intents for other services are taken off the queue and dropped.
            if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 0);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // While no controller exists, MainActivity intents are dropped, as are those for any
            // activity other than the popup.
            if (MainActivity.class.getName().equals(intent.getComponent().getClassName()) && controller != null) {
                controller.newIntent(intent);
            } else if (AlarmPopupActivity.class.getName().equals(intent.getComponent().getClassName())) {
                popupIntent = intent;
            }
        }
    }

    static boolean waitFor(BooleanSupplier condition, long millis) {
        return AppHarness.waitFor(() -> {
            // Delivering before each check lets the condition see work that services or activities
            // started during the wait.
            deliver();
            return condition.getAsBoolean();
        }, millis);
    }

    static void idle() {
        // The condition is never true, so this always spends the full 300 ms delivering.
        waitFor(() -> false, 300);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /** The armed wake-up alarm (ALARM_ACTIVATE), or null. */
    static ShadowAlarmManager.ScheduledAlarm armed() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            if (AlarmReceiver.ACTION_ACTIVATE.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The alarm an armed wake-up carries. */
    static AlarmEntry entryOf(ShadowAlarmManager.ScheduledAlarm armed) {
        byte[] json = shadowOf(armed.operation).getSavedIntent().getByteArrayExtra("entry");
        // The extra holds the entry as JSON bytes, decoded with the platform's default charset.
        return new Gson().fromJson(new String(json), AlarmEntry.class);
    }

    static View shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    /** A row of the alarm list. */
    static View row(MainActivity activity, int position) {
        // getChildAt counts only the rows currently attached, so position is relative to the first
        // visible row.
        return ((ListView) activity.findViewById(R.id.alarm_lists)).getChildAt(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static AlarmEntry stored(int id) {
        // Reads storage afresh on each call and returns null when no alarm has that id.
        return LampController.loadAlarms(RuntimeEnvironment.getApplication()).stream()
                .filter(a -> a.soundId == id).findFirst().orElse(null);
    }
}
