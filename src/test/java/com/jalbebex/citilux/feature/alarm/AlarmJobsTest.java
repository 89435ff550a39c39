/*
 * Runs the alarm features end to end through AlarmSetup: the list and editor, storage across
 * restarts, which alarm is armed with AlarmManager, ringing, snoozing, stopping and the sleep
 * timer. Every test launches MainActivity at the fixed start time with its own stored alarms and
 * drives it by taps. It then inspects the Robolectric AlarmManager, notifications, popups, the
 * PlaybackService and AppHarness.lamp. Work the app hands to services and activities only happens
 * inside AlarmSetup.waitFor and idle, which is why nearly every step is followed by one of them.
 */
package com.jalbebex.citilux.feature.alarm;

import static com.jalbebex.citilux.feature.alarm.AlarmSetup.alarm;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.armed;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.at;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.entryOf;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.idle;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.launch;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.row;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.service;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.shown;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.stored;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.tap;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.text;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.RoundWheelColorView;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.alarm.setting.AlarmLightFragment;
import com.jalbebex.citilux.feature.music.MusicSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;
import app.alarm.model.ChannelType;
import app.alarm.model.RepeatMode;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    @After
    public void tearDown() {
        AlarmSetup.finish();
    }

    @Test
    public void alarmListShowsSortedAlarmsAndARowOpensItsEditor() {
        // The list sorts by time, so alarm 2 at 07:15 is row 0 and alarm 1 at 09:30 is row 1;
        // alarm 1 repeats on Monday, day 1.
        MainActivity activity = launch(alarm(1, 9, 30, true, 1), alarm(2, 7, 15, false));
        tap(activity.getWindow().getDecorView(), R.id.alarms_textview);
        View first = row(activity, 0);
        View second = row(activity, 1);
        assertEquals("07:15", text(first, R.id.list_time));
        assertEquals("Off", text(first, R.id.next_time));
        assertEquals("09:30", text(second, R.id.list_time));
        // Wednesday 08:00 to Monday 09:30
        assertEquals("In 5 d 1 h 30 min", text(second, R.id.next_time));
        // im_1 is lit for Monday, the only set day, and im_2 stays dark.
        assertTrue(second.findViewById(R.id.im_1).isSelected());
        assertFalse(second.findViewById(R.id.im_2).isSelected());

        tap(second, R.id.alarm_next);
        assertNotNull(shown(activity, R.id.setting_time_pop_alarm_timepicker));
    }

    @Test
    public void editorSetsTimeLabelDaysVolumesRingtoneAndLightAndSavesOnBack() throws Exception {
        MusicSetup.library(); // the phone's songs, Alpha, Bravo and Charlie, beside the app's own ringtone
        MainActivity activity = launch();
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.alarms_textview);
        tap(screen, R.id.add_alarm);
        TimePicker picker = activity.findViewById(R.id.setting_time_pop_alarm_timepicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        // setim_1 sets repeatDays[1] and setim_7 sets repeatDays[0], Sunday, as the saved entry
        // shows below.
        tap(screen, R.id.setim_1);
        tap(screen, R.id.setim_7);

        tap(screen, R.id.choose_label);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Gym");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        // The first seek bar ends up in ringDuration and on the ring_volume label, the second in
        // volumeLevel; back closes the volume screen and returns to the editor.
        tap(screen, R.id.choose_volume);
        ((SeekBar) activity.findViewById(R.id.pop_sound_seekbar)).setProgress(12);
        ((SeekBar) activity.findViewById(R.id.pop_sound_seekbar1)).setProgress(3);
        activity.onBackPressed();
        idle();
        assertEquals("12", text(screen, R.id.ring_volume));

        tap(screen, R.id.choose_music);
        ListView songs = activity.findViewById(R.id.ring_music);
        // Three phone songs plus the app's ringtone make four rows, and clicking position 1 picks
        // Bravo.
        assertEquals(4, songs.getAdapter().getCount());
        songs.performItemClick(songs.getChildAt(1), 1, 1);
        activity.onBackPressed();
        idle();
        assertEquals("Bravo", text(screen, R.id.ring_name));

        tap(screen, R.id.choose_light);
        RoundWheelColorView wheel = ((AlarmLightFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content)).colorWheel;
        // Down, move and up at the wheel's top edge pick that colour as a user's drag would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // above the centre: hue 90, yellow-green
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, wheel.wheelCenter.x, wheel.wheelCenter.y - wheel.wheelRadius, 0));
        }
        int chosen = wheel.lastColor; // at the screen's brightness: green over red, no blue
        // Blue must be 0 for the check below to be a plain swap: the lamp gets chosen & 0xFFFF0000
        // | green, so 0xFF80FF00, say, arrives as 0xFF8000FF.
        assertTrue(Color.green(chosen) > Color.red(chosen) && Color.red(chosen) > 0 && Color.blue(chosen) == 0);
        // green and blue swapped on the way to the lamp
        assertTrue(waitFor(() -> AppHarness.lamp.lightColor == (chosen & 0xFFFF0000 | Color.green(chosen)), 5000));
        activity.onBackPressed();
        idle();

        // Leaving the editor saves the new alarm, switched on, under id 1, the smallest free one.
        tap(screen, R.id.button_navigation_back);
        AlarmEntry saved = stored(1);
        assertEquals(6, saved.hour);
        assertEquals(45, saved.minute);
        assertEquals("Gym", saved.label);
        assertTrue(saved.repeatDays[1] && saved.repeatDays[0] && !saved.repeatDays[2]);
        assertEquals(12, saved.ringDuration);
        assertEquals(3, saved.volumeLevel);
        assertEquals(1, saved.snoozeCount);
        // The stored alarm keeps the wheel's colour unswapped; only what is sent to the lamp is
        // swapped.
        assertEquals(chosen, saved.color);
        assertTrue(saved.enabled);
    }

    @Test
    public void alarmsAreKeptAcrossRestartsOneFileEachUnderItsId() {
        MainActivity activity = launch();
        tap(activity.getWindow().getDecorView(), R.id.alarms_textview);
        tap(activity.getWindow().getDecorView(), R.id.add_alarm);
        tap(activity.getWindow().getDecorView(), R.id.button_navigation_back);
        // Tearing the activity down leaves storage alone, and the next launch's prepare only adds
        // alarms and resets singletons, so the saved alarm survives.
        AlarmSetup.finish();

        // Relaunched without a lamp, the app must still list the alarm and arm it from storage
        // alone.
        activity = launch(false);
        // One preference entry per alarm, keyed by its id, and nothing else in the file.
        assertEquals(java.util.Set.of("1"), activity.getSharedPreferences("alarms", 0).getAll().keySet());
        tap(activity.getWindow().getDecorView(), R.id.alarms_textview);
        assertEquals("Alarm", text(row(activity, 0), R.id.alarm_title));
        assertEquals(1, entryOf(armed()).soundId);
    }

    @Test
    public void soonestEnabledAlarmIsArmedAndDisablingOrDeletingTheLastCancelsIt() {
        // At the start time alarm 1's 07:00 has passed, so it falls to tomorrow. Alarm 2 repeats
        // on Wednesday and is due at 09:00 today, so it is armed first.
        MainActivity activity = launch(alarm(1, 7, 0, true), alarm(2, 9, 0, true, 3));
        assertEquals(at(14, 9, 0), armed().getTriggerAtMs());
        assertEquals(2, entryOf(armed()).soundId);
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.alarms_textview);
        // Row 1 is alarm 2 at 09:00, and alarm_log switches it off. The next soonest, alarm 1
        // tomorrow at 07:00, is then armed instead.
        tap(row(activity, 1), R.id.alarm_log);
        assertEquals("Off", text(row(activity, 1), R.id.next_time));
        assertEquals(at(15, 7, 0), armed().getTriggerAtMs());
        assertEquals(1, entryOf(armed()).soundId);

        tap(row(activity, 0), R.id.alarm_next);
        // Deleting the last enabled alarm removes it from storage and leaves no wake-up alarm
        // scheduled.
        tap(screen, R.id.dele_bn);
        assertNull(stored(1));
        assertNull(armed());
    }

    @Test
    public void ringPlaysTheRingtoneLightsTheLampShowsPopupAndNotificationThenStopsByItself() {
        AlarmEntry wake = alarm(1, 8, 1, true);
        wake.color = 0xFF112233;
        wake.ringDuration = 20;
        // Alarm 1 at 08:01 comes before alarm 2 at 09:00, so it is the one armed.
        MainActivity activity = launch(wake, alarm(2, 9, 0, true, 3));
        tap(activity.getWindow().getDecorView(), R.id.alarms_textview);
        ShadowAlarmManager.ScheduledAlarm ring = armed();
        assertEquals(at(14, 8, 1), ring.getTriggerAtMs());
        AlarmSetup.alarmManager().fireAlarm(ring);

        // The lamp's volume follows the entry's ringDuration field, 20 here. Its colour arrives
        // with green and blue swapped: 0xFF112233 becomes 0xFF113322.
        assertTrue(waitFor(() -> service.isPlaying() && AppHarness.lamp.volume == 20
                && AppHarness.lamp.lightColor == 0xFF113322, 5000));
        PlaybackController music = PlaybackController.getInstance(activity);
        assertEquals(RepeatMode.LOOP_SONG, music.repeatMode);
        // Ringtone 0, which every alarm() entry carries, is played on a loop.
        assertEquals("Morning Sweet", service.currentTrack().musicName);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // The music stream takes the phone volume of 5 that alarm() gives every entry.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Notification shown = notification(ChannelType.ACTIVE_ALARM);
        // The ringing notification has two actions; the snooze test sends the second one to stop
        // the ring.
        assertEquals(2, shown.actions.length);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // the one-off alarm is switched off, its row redrawn, and the next one armed
        assertTrue(waitFor(() -> armed() != null && entryOf(armed()).soundId == 2, 3000));
        assertFalse(stored(1).enabled);
        assertEquals("Off", text(row(activity, 0), R.id.next_time));

        // Firing the only elapsed-realtime wake-up alarm is how the test makes the ring's time run
        // out.
        ShadowAlarmManager.ScheduledAlarm stop = AlarmSetup.alarmManager().getScheduledAlarms().stream()
                .filter(a -> a.type == AlarmManager.ELAPSED_REALTIME_WAKEUP).findFirst().get();
        AlarmSetup.alarmManager().fireAlarm(stop);
        assertTrue(waitFor(() -> !service.isPlaying() && !popup.isShowing(), 3000));
        assertNull(notification(ChannelType.ACTIVE_ALARM));
    }

    @Test
    public void snoozeAndStopFromThePopupsAndTheNotification() throws Exception {
        MainActivity activity = launch(alarm(1, 8, 1, true, 3));
        AlarmSetup.alarmManager().fireAlarm(armed());
        assertTrue(waitFor(service::isPlaying, 5000));
        // in-app popup: snooze 10 min
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        long before = System.currentTimeMillis();
        popup.getContentView().findViewById(R.id.tv_snooze10m).performClick();
        assertTrue(waitFor(() -> !service.isPlaying() && notification(ChannelType.ALARM_DELAYED) != null, 3000));
        assertNull(notification(ChannelType.ACTIVE_ALARM));
        // The snoozed trigger must fall between 600000 ms (10 minutes) after the click and 10
        // minutes after now, which allows for the time the click took.
        ShadowAlarmManager.ScheduledAlarm snoozed = AlarmSetup.alarmManager().getScheduledAlarms().stream()
                .filter(a -> a.triggerAtTime >= before + 600000).findFirst().get();
        assertTrue(snoozed.triggerAtTime <= System.currentTimeMillis() + 600000);

        // the snoozed ring, stopped from the notification
        AlarmSetup.alarmManager().fireAlarm(snoozed);
        assertTrue(waitFor(service::isPlaying, 5000));
        // actions[1] is the notification's stop action; its PendingIntent is sent as a tap would
        // send it.
        notification(ChannelType.ACTIVE_ALARM).actions[1].actionIntent.send();
        assertTrue(waitFor(() -> !service.isPlaying() && notification(ChannelType.ACTIVE_ALARM) == null, 3000));

        // next Wednesday's ring, with the app in the background: the lock-screen popup, stopped there
        assertTrue(waitFor(() -> armed() != null, 3000));
        // Pausing the activity puts the app in the background, so the ring must start
        // AlarmPopupActivity. deliver() records that intent in popupIntent instead of launching
        // it.
        AlarmSetup.controller.pause();
        armed().operation.send();
        assertTrue(waitFor(() -> service.isPlaying() && AlarmSetup.popupIntent != null, 5000));
        // The popup activity is built from the captured intent, since Robolectric only records the
        // activities an app starts.
        AlarmPopupActivity lockScreen = Robolectric.buildActivity(AlarmPopupActivity.class, AlarmSetup.popupIntent).setup().get();
        assertEquals("08:01", text(lockScreen.getWindow().getDecorView(), R.id.timer));
        lockScreen.findViewById(R.id.bn_stop).performClick();
        assertTrue(lockScreen.isFinishing());
        assertTrue(waitFor(() -> !service.isPlaying() && notification(ChannelType.ACTIVE_ALARM) == null, 3000));
    }

    @Test
    public void sleepTimerCountsDownThenPausesTheMusicAndLetsTheLampGo() {
        MainActivity activity = launch();
        PlaybackController music = PlaybackController.getInstance(activity);
        // Playback is started directly so the sleep timer has music to pause.
        music.startAlarm(0);
        assertTrue(waitFor(service::isPlaying, 5000));
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.alarms_textview);
        tap(screen, R.id.sleep_layout);
        tap(screen, R.id.bn_15);
        // One second of countdown must have passed, so 15:00 shows as 14:59.
        assertTrue(waitFor(() -> "14:59".equals(text(screen, R.id.sleep_tv_state)), 3000));
        tap(screen, R.id.sleep_layout);
        tap(screen, R.id.bn_off);
        assertEquals("Off", text(screen, R.id.sleep_tv_state));
        tap(screen, R.id.sleep_layout);
        tap(screen, R.id.bn_60);
        assertTrue(waitFor(() -> "59:59".equals(text(screen, R.id.sleep_tv_state)), 3000));
        // an hour later
        service.snoozeMillis = 2000;
        // When the timer runs out it must both pause playback and release the lamp, and the label
        // returns to Off.
        assertTrue(waitFor(() -> !service.isPlaying() && AppHarness.lamp.released, 5000));
        assertEquals("Off", text(screen, R.id.sleep_tv_state));
    }

    /**
     * Looks a notification up with type.channelId as its id and checks that it sits in the channel
     * named by type.channelName; returns null when none is showing.
     */
    private static Notification notification(ChannelType type) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(type.channelId);
        assertTrue(shown == null || type.channelName.equals(shown.getChannelId()));
        return shown;
    }
}
