/*
 * Handles three broadcasts. Activate rings an alarm: it sets the volume, sends the alarm's light
 * frame to the lamp when a manager exists, starts playback with a timed stop, and opens a popup
 * and a full-screen notification; it then switches off a one-off alarm and rearms. Snooze stops
 * the ring and schedules another activate broadcast ten minutes later, for the entry held in the
 * static ringing field. Stop ends the ring and clears the snooze notice. Notification ids are
 * channel ids, which lets each path cancel the other's notice.
 */
package com.jalbebex.citilux.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.alarm.AlarmPopupActivity;

import app.alarm.data.NotificationHelper;
import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;
import app.alarm.model.ChannelType;
import app.alarm.model.ColorPalette;
import app.alarm.model.FragmentMessage;

import bluz.manager.BluzManager;

import lamp.LampController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Rings the alarm that PlaybackService armed (ALARM_ACTIVATE, the entry as Gson JSON bytes under
 * "entry"), and snoozes or stops it from the popups and the alarm notification. Snooze and stop
 * carry no extras, so the ringing entry is kept here.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    public static final String ACTION_ACTIVATE = "com.jalbebex.citilux.action.ALARM_ACTIVATE";
    public static final String ACTION_SNOOZE = "com.jalbebex.citilux.action.ALARM_SNOOZE_10M";
    public static final String ACTION_STOP = "com.jalbebex.citilux.action.ALARM_STOP_FROM_CONTROL";

    /** How long an alarm rings before it stops by itself; the popup's default "alarm_time". */
    public static final long RING_MILLIS = 90000;
    /**
     * Ten minutes, 600000 ms, from the snooze press to the next ring.
     */
    public static final long SNOOZE_MILLIS = TimeUnit.MINUTES.toMillis(10);

    /** Request code of the armed alarm, as PlaybackService's ALARM_START uses it. */
    public static final int ARMED_REQUEST = 222;
    /** Request code of a snoozed ring; apart from 222 so rescheduling does not replace it. */
    public static final int SNOOZE_REQUEST = 224;

    /** The entry that rang last, for snooze. */
    public static AlarmEntry ringing;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything below works on the application context, which outlives this call.
        Context app = context.getApplicationContext();
        NotificationHelper helper = new NotificationHelper(app);
        switch (intent.getAction()) {
            case ACTION_ACTIVATE:
                // Rebuilt from the JSON bytes that activateIntent wrote; both sides use the
                // platform default charset.
                ring(helper, new Gson().fromJson(new String(intent.getByteArrayExtra("entry")), AlarmEntry.class));
                break;
            case ACTION_SNOOZE:
                stopRinging(helper);
                // ringing is set only by ring() in this process; without it, a snooze only stops
                // the sound.
                if (ringing != null) {
                    AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                    // The same five-second window as the armed alarm; set() alone may come much later.
                    alarmManager.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SNOOZE_MILLIS, 5000,
                            activateIntent(app, ringing, SNOOZE_REQUEST, PendingIntent.FLAG_UPDATE_CURRENT));
                    // A null popup means the snooze notice gets no full-screen intent and no
                    // buttons.
                    notify(helper, ChannelType.ALARM_DELAYED, ringing.label, ChannelType.ALARM_DELAYED.channelDescription, null);
                }
                break;
            case ACTION_STOP:
                stopRinging(helper);
                // Also removes the snooze notice, whose notification id is the ALARM_DELAYED
                // channel id.
                helper.getNotificationManager(app).cancel(ChannelType.ALARM_DELAYED.channelId);
                break;
        }
    }

    /**
     * Hands every alarm to the controller, which keeps the soonest enabled one armed.
     */
    public static void scheduleAlarms(NotificationHelper helper, List<AlarmEntry> alarms) {
        // Each entry is passed on in list order; an empty list makes no call to the controller.
        PlaybackController controller = PlaybackController.getInstance(helper.context.getApplicationContext());
        for (AlarmEntry alarm : alarms) {
            controller.updateAlarm(alarm);
        }
    }

    /**
     * Cancels the armed alarm. The controller arms nothing once it has no enabled alarm, so a
     * deleted or disabled alarm would ring otherwise; the next updateAlarm arms the soonest again.
     */
    public static void cancelArmed(Context context) {
        // A PendingIntent match compares action, component and request code, not extras, so an
        // intent without an entry still finds the armed one. FLAG_NO_CREATE returns null instead
        // of creating a new intent when nothing is armed.
        PendingIntent armed = activateIntent(context, null, ARMED_REQUEST, PendingIntent.FLAG_NO_CREATE);
        if (armed != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(armed);
            // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup no longer
            // finds it.
            armed.cancel();
        }
    }

    /**
     * Builds the activate broadcast for one entry; the flags decide whether an existing intent
     * with this request code is reused, updated or only looked up.
     */
    public static PendingIntent activateIntent(Context context, AlarmEntry entry, int requestCode, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(ACTION_ACTIVATE);
        if (entry != null) {
            // Stored as JSON bytes and read back in onReceive.
            intent.putExtra("entry", new Gson().toJson(entry).getBytes());
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public static void ring(NotificationHelper helper, AlarmEntry entry) {
        Context context = helper.context;
        Log.d(TAG, "ring " + entry.soundId + " " + LampController.formatTime(entry));
        ringing = entry;
        PlaybackController controller = PlaybackController.getInstance(context);
        // A new ring replaces any snooze notice left over from an earlier ring.
        helper.getNotificationManager(context).cancel(ChannelType.ALARM_DELAYED.channelId);

        // Phone volume from volumeLevel, lamp volume from ringDuration (0..31).
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, entry.volumeLevel, 0);
        BluzManager bluzManager = MainActivity.bluzManager;
        if (bluzManager != null) {
            bluzManager.bluzClient.sendCommand(21248, 1, entry.ringDuration, null);
            // The light frame of the alarm light screen: white levels with a black colour,
            // otherwise the colour with green and blue swapped; brightness holds the mode.
            int key = BluzManager.encodeCommand(4, 131);
            int color = entry.color;
            // The black branch packs three values into one int, each of which must stay within
            // 0..255. For example, fadeOut 5, fadeIn 3 and brightness 80 give 0x050350.
            if (color == ColorPalette.BLACK) {
                bluzManager.bluzClient.sendCommand(key, 0,
                        entry.fadeOutSeconds << 16 | entry.fadeInSeconds << 8 | entry.brightness, new byte[0]);
            } else {
                // For example, 0xFF112233 (red 0x11, green 0x22, blue 0x33) becomes 0xFF113322:
                // blue moves to the middle byte, green moves to the low byte, and alpha and red
                // stay where they are.
                bluzManager.bluzClient.sendCommand(key, (color & 0xff) << 8 | (0xff0000 & color | ~0xffffff & color | color >> 8 & 0xff),
                        entry.brightness, new byte[0]);
            }
        }

        // The ringtone is an index into the library, which a cold start has not loaded yet.
        controller.loadTracks();
        controller.startAlarm(entry.snoozeCount);
        Intent stop = controller.createServiceIntent("com.jalbebex.citilux.action.ALARM_SCHEDULE_STOP");
        // The service stops the ring after RING_MILLIS, 90 s, which is the same span the popup
        // gets as alarm_time.
        stop.putExtra("alarm_stop_delay", RING_MILLIS);
        context.startService(stop);

        Intent popup;
        // While the main screen is in front, it shows the popup itself; otherwise a separate popup
        // activity opens.
        if (MainActivity.isResumed) {
            popup = new Intent(context, MainActivity.class);
            popup.setAction("com.jalbebex.citilux.action.ALARM_DISPLAY_POPUP");
        } else {
            popup = new Intent(context, AlarmPopupActivity.class);
            popup.putExtra("alarm_time", RING_MILLIS);
        }
        popup.putExtra("entry", entry);
        // Needed because the activity is started from a receiver's context, not from an activity.
        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(popup);
        // From Android 10 a background start is refused; the notification then opens the popup.
        notify(helper, ChannelType.ACTIVE_ALARM, entry.label, LampController.formatTime(entry),
                PendingIntent.getActivity(context, ARMED_REQUEST, popup, PendingIntent.FLAG_UPDATE_CURRENT));

        // A one-off alarm is switched off once it has rung.
        boolean repeats = false;
        // repeats is true when any weekday is set; an empty array counts as a one-off alarm.
        for (boolean day : entry.repeatDays) {
            repeats |= day;
        }
        // When no stored alarm has this soundId, the lookup skips both the save and the refresh
        // event.
        if (!repeats && LampController.loadAlarms(context).stream().anyMatch(a -> a.soundId == entry.soundId)) {
            entry.enabled = false;
            LampController.saveAlarm(context, entry);
            // Tells the alarm list screen to reload, so it shows the alarm switched off.
            EventBus.getDefault().post(FragmentMessage.MESSAGE_ALARM_FRAGMENT);
        }
        // Arms the next alarm a second later: next times are whole seconds, and within the
        // ringing second this alarm would still count as due now.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> scheduleAlarms(helper, LampController.loadAlarms(context)), 1000);
    }

    /** Stops the ring now: the timeout stop pauses, restores the play mode and closes the popup. */
    public static void stopRinging(NotificationHelper helper) {
        PlaybackController controller = PlaybackController.getInstance(helper.context);
        helper.context.startService(controller.createServiceIntent("com.jalbebex.citilux.action.ALARM_STOP"));
        helper.context.startService(controller.createServiceIntent("com.jalbebex.citilux.action.ALARM_STOP_BY_TIMEOUT"));
        helper.getNotificationManager(helper.context).cancel(ChannelType.ACTIVE_ALARM.channelId);
    }

    /** With a popup, the notification of a ringing alarm: full screen, with snooze and stop. */
    public static void notify(NotificationHelper helper, ChannelType type, String title, String text, PendingIntent popup) {
        Context context = helper.context;
        Intent open = new Intent(context, MainActivity.class);
        open.setAction("com.jalbebex.citilux.action.ALARM_OPEN_SETTING");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The builder's channel id is type.channelName, while the notification id is
        // type.channelId.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, type.channelName)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentIntent(PendingIntent.getActivity(context, type.channelId, open, PendingIntent.FLAG_UPDATE_CURRENT));
        // Only a ringing alarm passes a popup. In that case the notification opens the popup full
        // screen, and its two buttons send ACTION_SNOOZE and ACTION_STOP back to this receiver.
        if (popup != null) {
            builder.setFullScreenIntent(popup, true);
            builder.addAction(0, context.getString(R.string.snooze_10m),
                    helper.createBroadcast(new Intent(context, AlarmReceiver.class).setAction(ACTION_SNOOZE)));
            builder.addAction(0, context.getString(R.string.stop),
                    helper.createBroadcast(new Intent(context, AlarmReceiver.class).setAction(ACTION_STOP)));
        }
        // Posting under the channel id replaces any earlier notice of the same type.
        helper.getNotificationManager(context).notify(type.channelId, builder.build());
    }
}
