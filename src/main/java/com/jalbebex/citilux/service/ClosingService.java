/*
 * Runs a started, unbindable service that shows an ongoing notification on API 26 and above. It
 * clears all notifications through NotificationHelper when it is destroyed or when the app's task
 * is removed. Both teardown paths use the helper that onCreate sets, so they rely on the system
 * calling onCreate first.
 */
package com.jalbebex.citilux.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.jalbebex.citilux.R;

import app.alarm.data.NotificationHelper;
import app.alarm.model.ChannelType;

public class ClosingService extends Service {
    public NotificationHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new NotificationHelper(this);
        // The foreground notification is built only on API 26 and above. The channel's name is
        // used as both the channel and the title, and its id is used as the notification id.
        if (Build.VERSION.SDK_INT >= 26) {
            ChannelType channel = ChannelType.CLOSING_SERVICE;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context, channel.channelName);
            builder.setOngoing(true);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(channel.channelName);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            Notification notification = builder.build();
            startForeground(channel.channelId, notification);
        }
    }

    @Override
    public void onDestroy() {
        helper.cancelAll();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The intent it
        // then passes may be null, but it is ignored here.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Notifications are cancelled before stopSelf so they do not outlive the removed task.
        helper.cancelAll();
        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }
}
