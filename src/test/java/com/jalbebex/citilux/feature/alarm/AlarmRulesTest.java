/*
 * Pins down the alarm rules: when the next ring falls, which id a new alarm takes, how many alarms
 * may exist, that the editor's screens survive recreation, and that the schedule holds only
 * current times. The first test calls computeNextAlarmTime on bare entries after
 * AlarmSetup.prepare sets the clock. The others launch MainActivity without a lamp and drive the
 * list and editor by taps, then read storage, AlarmManager and PlaybackController.alarms.
 */
package com.jalbebex.citilux.feature.alarm;

import static com.jalbebex.citilux.feature.alarm.AlarmSetup.alarm;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.armed;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.at;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.entryOf;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.launch;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.row;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.shown;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.stored;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.tap;
import static com.jalbebex.citilux.feature.alarm.AlarmSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.alarm.data.PlaybackController;
import com.jalbebex.citilux.feature.music.MusicSetup;
import app.alarm.model.AlarmEntry;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    @After
    public void tearDown() {
        AlarmSetup.finish();
    }

    @Test
    public void nextRingIsTheNextSetDayAtItsTimeOrTodayOrTomorrowWithoutRepeatDays() {
        // Only prepare runs here: the clock is set and nothing is launched.
        AlarmSetup.prepare(at(14, 8, 0)); // Wednesday
        assertEquals(at(14, 9, 0), alarm(1, 9, 0, true).computeNextAlarmTime());
        assertEquals(at(15, 7, 0), alarm(1, 7, 0, true).computeNextAlarmTime());
        // due this very second: tomorrow, not yesterday
        assertEquals(at(15, 8, 0), alarm(1, 8, 0, true).computeNextAlarmTime());
        // Day 3 is Wednesday, today, and 09:00 is still ahead.
        assertEquals(at(14, 9, 0), alarm(1, 9, 0, true, 3).computeNextAlarmTime());
        // today's time has passed: a week on, or a later set day
        assertEquals(at(21, 7, 0), alarm(1, 7, 0, true, 3).computeNextAlarmTime());
        // Days 3 and 5: Wednesday's 07:00 has passed, so Friday comes before next Wednesday.
        assertEquals(at(16, 7, 0), alarm(1, 7, 0, true, 3, 5).computeNextAlarmTime());
        // days earlier in the week come round next week; Sunday is day 0
        assertEquals(at(19, 9, 0), alarm(1, 9, 0, true, 1).computeNextAlarmTime());
        assertEquals(at(18, 9, 0), alarm(1, 9, 0, true, 0).computeNextAlarmTime());

        AlarmSetup.prepare(at(31, 23, 0)); // Saturday, the month's last day
        // at(32, ...) and at(33, ...) roll into the next month because Calendar is lenient, so the
        // result must cross the month's end.
        assertEquals(at(32, 7, 0), alarm(1, 7, 0, true).computeNextAlarmTime());
        assertEquals(at(33, 6, 30), alarm(1, 6, 30, true, 1).computeNextAlarmTime());
    }

    @Test
    public void newAlarmTakesTheSmallestFreeIdAndAnEmptyLabelKeepsTheOldOne() {
        // Ids 1, 2 and 4 are taken, so the new alarm must get 3, the smallest gap, not 5.
        MainActivity activity = launch(false, alarm(1, 7, 0, true), alarm(2, 7, 0, true), alarm(4, 7, 0, true));
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.alarms_textview);
        tap(screen, R.id.add_alarm);
        tap(screen, R.id.choose_label);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An empty label is ignored, so the new alarm keeps its default label, Alarm.
        dialog.getInputEditText().setText("");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        tap(screen, R.id.button_navigation_back);
        assertEquals("Alarm", stored(3).label);
    }

    @Test
    public void theRingtoneAndVolumeScreensSurviveARotation() throws Exception {
        MusicSetup.library();
        MainActivity activity = launch(false, alarm(1, 7, 0, true));
        tap(activity.getWindow().getDecorView(), R.id.alarms_textview);
        tap(row(activity, 0), R.id.alarm_next);
        tap(activity.getWindow().getDecorView(), R.id.choose_music);
        tap(activity.getWindow().getDecorView(), R.id.choose_volume);
        // the system destroys the activity and makes its fragments anew, each through its no-argument constructor
        AlarmSetup.controller.recreate();
        AlarmSetup.idle();
        // Recreation must not fail with the ringtone and volume screens open over the editor, and
        // the main tool layout must show afterwards.
        assertNotNull(shown(AlarmSetup.controller.get(), R.id.main_tool_layout));
    }

    @Test
    public void addingIsRefusedAtEightAlarms() {
        AlarmEntry[] eight = new AlarmEntry[8];
        for (int i = 0; i < 8; i++) {
            // Ids 1 to 8 at 06:00 to 13:00, all disabled, so only the count matters.
            eight[i] = alarm(i + 1, 6 + i, 0, false);
        }
        MainActivity activity = launch(false, eight);
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.alarms_textview);
        tap(screen, R.id.add_alarm);
        // At eight alarms, adding shows a toast and does not open the editor.
        assertEquals("You can add up to 8 alarms", ShadowToast.getTextOfLatestToast());
        assertNull(shown(activity, R.id.setting_time_pop_alarm_timepicker));

        tap(row(activity, 0), R.id.alarm_next);
        // Deleting any one alarm brings the count to seven, and adding works again.
        tap(screen, R.id.dele_bn);
        tap(screen, R.id.add_alarm);
        assertNotNull(shown(activity, R.id.setting_time_pop_alarm_timepicker));
    }

    @Test
    public void twoAlarmsDueAtTheSameTimeAreBothScheduled() {
        MainActivity activity = launch(false, alarm(1, 9, 0, true), alarm(2, 9, 0, true));
        tap(activity.getWindow().getDecorView(), R.id.alarms_textview);
        // Both alarms share 09:00. With row 0 switched off the other must still be armed at that
        // time, so neither is lost for sharing a trigger time.
        tap(row(activity, 0), R.id.alarm_log);
        assertEquals(at(14, 9, 0), armed().getTriggerAtMs());
        assertEquals(2, entryOf(armed()).soundId);
    }

    @Test
    public void anEditedAlarmLeavesNoTraceOfItsOldTimeInTheSchedule() {
        MainActivity activity = launch(false, alarm(1, 9, 0, true), alarm(2, 10, 0, true));
        View screen = activity.getWindow().getDecorView();
        tap(screen, R.id.alarms_textview);
        tap(row(activity, 1), R.id.alarm_next);
        TimePicker picker = activity.findViewById(R.id.setting_time_pop_alarm_timepicker);
        // Alarm 2 moves from 10:00 to 08:30, ahead of alarm 1 at 09:00, so it is armed and becomes
        // row 0.
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        tap(screen, R.id.button_navigation_back);
        assertEquals(at(14, 8, 30), armed().getTriggerAtMs());

        tap(row(activity, 0), R.id.alarm_next);
        tap(screen, R.id.dele_bn);
        assertEquals(1, entryOf(armed()).soundId);
        // PlaybackController.alarms must hold only alarm 1 after the delete, with no entry left
        // for alarm 2 at its old or its new time.
        List<Integer> scheduled = PlaybackController.getInstance(activity).alarms.stream()
                .map(a -> a.soundId).collect(Collectors.toList());
        assertEquals(List.of(1), scheduled);
    }
}
