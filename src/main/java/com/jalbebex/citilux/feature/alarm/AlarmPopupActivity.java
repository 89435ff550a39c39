/*
 * Shows an alarm popup for the AlarmEntry carried in the launching intent, with its formatted time
 * and label, over the lock screen. onCreate binds the views, reads the entry and a timeout from
 * the intent, and wires the buttons. The close button just finishes. Snooze and stop each send a
 * broadcast to AlarmReceiver and then finish. A delayed task finishes the popup by itself once the
 * timeout passes, and onDestroy removes that task so it cannot run after the activity is gone.
 */
package com.jalbebex.citilux.feature.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.receiver.AlarmReceiver;

import app.alarm.model.AlarmEntry;
import lamp.LampController;

public class AlarmPopupActivity  extends AppCompatActivity {

    private static final String TAG = AlarmPopupActivity.class.getSimpleName();

    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, so the
     * auto-close runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * The same Runnable instance must go to postDelayed and removeCallbacks, because removal
     * matches the object itself.
     */
    private Runnable finishTask;

    @BindView(R.id.layout_logo)
    ViewGroup logoContainer;

    @BindView(R.id.timer)
    TextView alarmTimeView;

    @BindView(R.id.label)
    TextView alarmLabelView;

    @BindView(R.id.tv_snooze10m)
    View snoozeButtonView;

    @BindView(R.id.bn_stop)
    View stopButtonView;

    @BindView(R.id.button_close_color_sliders_layout)
    View closeSlidersButtonView;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending auto-close. It is posted only in onCreate and kept while paused, so
        // a popup hidden by the screen going off still closes by itself.
        handler.removeCallbacks(finishTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show over the lock screen and wake the device
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_alarm_to_time);

        // Must come after setContentView, because the bound views are looked up in the content
        // just set; the fields stay null until this call.
        ButterKnife.bind(this);

        Log.d(TAG, "created");

        Intent activityIntent = getIntent();

        // The extra must be present: entry.label is read below with no null check.
        AlarmEntry entry = (AlarmEntry) activityIntent
                .getSerializableExtra("entry");

        // With no extra the delay is 90000 - 1000 = 89000 ms. An extra of 1000 or less gives zero
        // or a negative delay, so the popup closes as soon as the message queue reaches it.
        long timeout= activityIntent.getLongExtra("alarm_time", 90000)-1000; // -1s in ms!

        alarmTimeView.setText(LampController.formatTime(entry));
        alarmLabelView.setText(entry.label);

        // Finishes without telling AlarmReceiver anything.
        closeSlidersButtonView.setOnClickListener(view -> {
            AlarmPopupActivity.this.finish();
        });

        // Snooze and stop both hand the entry to AlarmReceiver, marked as a notification. They
        // differ only in the action string.
        snoozeButtonView.setOnClickListener(view -> {
            Intent intent = new Intent(AlarmPopupActivity.this, AlarmReceiver.class);
            intent.putExtra("entry", entry);
            intent.putExtra("notification", true);
            intent.setAction("com.jalbebex.citilux.action.ALARM_SNOOZE_10M");

            AlarmPopupActivity.this.sendBroadcast(intent);
            AlarmPopupActivity.this.finish();
        });

        stopButtonView.setOnClickListener(view -> {
            Intent intent = new Intent(AlarmPopupActivity.this, AlarmReceiver.class);
            intent.putExtra("entry", entry);
            intent.putExtra("notification", true);
            intent.setAction("com.jalbebex.citilux.action.ALARM_STOP_FROM_CONTROL");

            AlarmPopupActivity.this.sendBroadcast(intent);
            AlarmPopupActivity.this.finish();
        });

        logoContainer.setVisibility(View.VISIBLE);


        // Built once here so that onDestroy can remove this exact instance.
        finishTask = this::finish;

        handler.postDelayed(finishTask, timeout);

    }

}
