package app.alarm.model;

import android.text.format.Time;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Кастомный объект с данными, хранящими информацию о будильнике.
 */
public class AlarmEntry implements Serializable, Comparable {

    public static final String TAG = AlarmEntry.class.getSimpleName();

    /**Имя будильника*/
    public String label;
    /** Идентификатор мелодии будильника */
    public int soundId = -1;
    /**Флаги повторения будильника*/
    public boolean[] repeatDays;

    /**Количество повторений из кнопки "Отложить"*/
    public int snoozeCount;
    /** Время работы будильника*/
    public int ringDuration;
    /** Уровень громкости*/
    public int volumeLevel;
    /** Включён ли будильник*/
    public boolean enabled;

    public int hour = 0, minute = 0;

    /** 0xAARRGGBB */
    public int color = 0xffff0000;

    public int fadeInSeconds = 0;
    public int fadeOutSeconds = 0;

    public int brightness = 80;
    public boolean vibrate = false;

    public int startPosition, endPosition;

    /**
     * Orders by time of day only, by hour and then minute; days and the enabled flag are ignored.
     * Any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        AlarmEntry alarm = (AlarmEntry) o;
        int result = Integer.valueOf(hour).compareTo(alarm.hour);
        if (result == 0)
            result = Integer.valueOf(minute).compareTo(alarm.minute);
        return result;
    }

    public AlarmEntry() {
    }

    /**
     * @param label
     * @param hour
     * @param minute
     * @param repeatDays - {true, false, true, false, false, false, false}
     * @param ringDuration
     * @param volumeLevel
     */
    public AlarmEntry(String label, int hour, int minute, int soundId, int snooze, int ringDuration, int volumeLevel, boolean[] repeatDays, boolean enabled) {
        this.label = label;
        this.hour = hour;
        this.minute = minute;
        this.soundId = soundId;
        this.snoozeCount = snooze;
        this.repeatDays = repeatDays;
        this.enabled = enabled;
        this.ringDuration = ringDuration;
        this.volumeLevel = volumeLevel;
    }

    /** Вычисление даты когда должен прозвенеть будильник в ms
     *
     * @return дату в future
     **/
    public long computeNextAlarmTime() {
        Time now = new Time();
        now.setToNow();
        Time then = new Time();
        // Today's date at the alarm's hour and minute with seconds zeroed, used only to test
        // whether today's slot has passed.
        then.set(0, minute, hour, now.monthDay, now.month, now.year);

        int startOffset = now.weekDay;
        int finalOffset = -1;

        // repeatDays is indexed by Time.weekDay, where 0 is Sunday. If today is set but already
        // past, 7 is kept and later days are still checked.
        for (int i = startOffset; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                finalOffset = i - now.weekDay;
                if (i == now.weekDay && now.after(then))
                    finalOffset = 7;
                else
                    break;
            }
        }

        if (finalOffset == -1 || finalOffset == 7) {
            // Wraps to earlier days of the next week. Example: on Wednesday (3) with only Monday
            // (1) set, 1 + 7 - 3 = 5 days ahead.
            for (int i = 0; i < now.weekDay; i++) {
                if (repeatDays[i]) {
                    finalOffset = i + 7 - now.weekDay;
                    break;
                }
            }
        }

        // With no repeat day set, the alarm is today if still ahead, otherwise (also when due this
        // very second) tomorrow.
        if (finalOffset == -1 && !now.before(then))
            finalOffset = 1;
        else if (finalOffset == -1 && now.before(then))
            finalOffset = 0;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // The day may exceed the month's length. SimpleDateFormat is lenient by default, so
            // day 32 rolls into the next month.
            date = formatter.parse(now.year + "-" + (now.month + 1) + "-" + (now.monthDay + finalOffset) + " " + hour + ":" + minute + ":0");
        } catch (ParseException ex) {
            Log.e(TAG, "Unable to parse date from alarm entry:", ex);
        }
        return date.getTime();
    }
}
