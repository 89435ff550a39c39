/*
 * Registers a notification channel for each ChannelType on API 26 and later and provides helpers
 * to cancel notifications and wrap intents in PendingIntents. The constructor does all the channel
 * setup, so creating one helper is enough to have the channels in place. Each channel's
 * importance, lockscreen visibility and sound are chosen by its type. The PendingIntent helpers
 * share the stored context and a random request code.
 */
package app.alarm.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.alarm.model.ChannelType;

import java.util.Random;

public class NotificationHelper {
    /**
     * Used by cancelAll and by both PendingIntent factories.
     */
    public final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        NotificationManager mgr = getNotificationManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (ChannelType c : ChannelType.values()) {
                // Channels that already exist are skipped, so changing the values below only
                // affects channels that have not been created yet.
                if (mgr.getNotificationChannel(c.channelName) == null) {
                    // Defaults kept by any ChannelType that the switch does not list.
                    int importance = NotificationManager.IMPORTANCE_UNSPECIFIED;
                    int visibility = Notification.VISIBILITY_PUBLIC;
                    boolean mute = false;
                    switch (c) {
                        case PLAYER:
                            importance = NotificationManager.IMPORTANCE_DEFAULT;
                            mute = true;
                            break;
                        case ALARM_DELAYED:
                        case ACTIVE_ALARM:
                            importance = NotificationManager.IMPORTANCE_HIGH;
                            break;
                        case CALL_WHILE_ALARM:
                            importance = NotificationManager.IMPORTANCE_DEFAULT;
                            break;
                        case CLOSING_SERVICE:
                            // A channel at IMPORTANCE_NONE is blocked, so its notifications are
                            // not shown, and secret visibility also hides them on the lockscreen.
                            importance = NotificationManager.IMPORTANCE_NONE;
                            visibility = Notification.VISIBILITY_SECRET;
                            break;
                    }
                    NotificationChannel channel = new NotificationChannel(c.channelName, c.channelDescription, importance);
                    channel.setLockscreenVisibility(visibility);
                    if (mute) {
                        // Removes the channel's sound, so player notifications are silent.
                        channel.setSound(null, null);
                    }
                    mgr.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Each type's channelId is used as the notification id. Only the player, delayed-alarm and
     * call-while-alarm notifications are cancelled here, so active-alarm and closing-service
     * notifications stay posted.
     */
    public void cancelAll() {
        getNotificationManager(context).cancel(ChannelType.PLAYER.channelId);
        getNotificationManager(context).cancel(ChannelType.ALARM_DELAYED.channelId);
        getNotificationManager(context).cancel(ChannelType.CALL_WHILE_ALARM.channelId);
    }

    /**
     * A random request code usually gives each call a distinct PendingIntent. FLAG_UPDATE_CURRENT
     * only takes effect when a code collides with one still held for an equal intent; it then
     * overwrites that intent's extras.
     */
    public PendingIntent createBroadcast(Intent intent) {
        return PendingIntent.getBroadcast(
                context,
                new Random().nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads the service from the Context argument, not from the field.
     */
    public final NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Same random-code scheme as createBroadcast, but the PendingIntent starts a service.
     */
    public PendingIntent createService(Intent intent) {
        return PendingIntent.getService(
                context,
                new Random().nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
