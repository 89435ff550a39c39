/*
 * Lists the saved alarms, offers a sleep timer of 15, 30, 45 or 60 minutes, and opens
 * AlarmSetFragment to add an alarm. The list is reloaded from LampController and sorted on every
 * resume. It is reloaded again when an EventBus FragmentMessage equal to MESSAGE_ALARM_FRAGMENT
 * arrives while the fragment is started. Sleep-timer buttons call snooze on the shared
 * PlaybackController, which reports back through onSleepTimerChanged. A report of zero means the
 * timer ran out: playback is paused and MainActivity's BluzManager is released.
 */
package com.jalbebex.citilux.feature.alarm.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.alarm.setting.AlarmSetFragment;

import app.alarm.adapter.AlarmListAdapter;
import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;
import app.alarm.model.FragmentMessage;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.ui.base.BaseFragment;

import bluz.manager.BluzManager;

import lamp.LampController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sleep durations in milliseconds: 15 minutes is 900000, 60 minutes is 3600000.
     */
    public static final long SLEEP_15_MILLIS = TimeUnit.MINUTES.toMillis(15);
    public static final long SLEEP_30_MILLIS = TimeUnit.MINUTES.toMillis(30);
    public static final long SLEEP_45_MILLIS = TimeUnit.MINUTES.toMillis(45);
    public static final long SLEEP_60_MILLIS = TimeUnit.MINUTES.toMillis(60);

    /**
     * Shared PlaybackController, fetched in onViewCreated; it runs the sleep timer and reports its
     * state back.
     */
    public PlaybackController playerController;

    @BindView(R.id.sleep_tv)
    public TextView sleepTextView;
    @BindView(R.id.sleep_tv_state)
    public TextView sleepStateTextView;

    @BindView(R.id.bn_15)
    public Button button15;
    @BindView(R.id.bn_30)
    public Button button30;
    @BindView(R.id.bn_45)
    public Button button45;
    @BindView(R.id.bn_60)
    public Button button60;
    @BindView(R.id.bn_off)
    public Button buttonOff;

    @BindView(R.id.sleep_layout)
    public ViewGroup sleepLayout;

    @BindView(R.id.sleep_setlayout)
    public LinearLayout sleepTimerLayout;

    @BindView(R.id.alarm_lists)
    public ListView alarmListView;

    @BindView(R.id.add_alarm)
    public TextView addAlarmView;

    /**
     * Sorted list of the stored alarms; its size caps the add button at eight entries.
     */
    public List<AlarmEntry> alarmEntries;

    @Override
    public int getLayoutId() {
        return R.layout.alarm_fragment;
    }

    /**
     * Rebuilds the adapter from storage whenever the fragment comes back to the front, so changes
     * saved while another fragment was shown appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        alarmEntries = LampController.loadAlarms(requireContext());
        // Uses AlarmEntry's natural ordering.
        Collections.sort(alarmEntries);
        AlarmListAdapter alarmlistListAdapter = new AlarmListAdapter(requireContext(), alarmEntries);
        alarmListView.setAdapter(alarmlistListAdapter);
    }

    /**
     * Registered only between onStart and onStop, so list-refresh messages posted while stopped
     * are not received here.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerController = PlaybackController.getInstance(requireActivity());

        addAlarmView.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);

        button15.setOnClickListener(this);
        button30.setOnClickListener(this);
        button45.setOnClickListener(this);
        button60.setOnClickListener(this);
        buttonOff.setOnClickListener(this);

        // Timer reports from the controller arrive in onSleepTimerChanged.
        playerController.setSnoozeListener(this::onSleepTimerChanged);
    }

    /**
     * Duration buttons map to positions 0 to 3 and off maps to 4; tapping the sleep row shows or
     * hides the picker panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn_15:
                selectSleepTimer(0);
                break;
            case R.id.bn_30:
                selectSleepTimer(1);
                break;
            case R.id.bn_45:
                selectSleepTimer(2);
                break;
            case R.id.bn_60:
                selectSleepTimer(3);
                break;
            case R.id.bn_off:
                selectSleepTimer(4);
                break;
            case R.id.sleep_layout:
                if (sleepTimerLayout.getVisibility() == View.VISIBLE) {
                    sleepTimerLayout.setVisibility(View.GONE);
                } else {
                    sleepTimerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_alarm:
                // At eight or more alarms a toast refuses. Otherwise AlarmSetFragment replaces
                // this one in fragment_content and goes on the back stack, so Back returns to the
                // list.
                if (alarmEntries.size() >= 8) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.alarm_largest), Toast.LENGTH_SHORT).show();
                } else {

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Fragment alarmSetFragment = new AlarmSetFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarm_entry", null);
                    alarmSetFragment.setArguments(bundle);

                    fragmentTransaction.replace(R.id.fragment_content, alarmSetFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
        }
    }

    /**
     * Clears every option, then selects the chosen one, so exactly one duration or off is
     * highlighted. For example, bn_45 gives position 2, which selects button45 and calls
     * snooze(2700000). Any position outside 0 to 3 switches the timer off with snooze(-1) and
     * shows the off label. The picker panel is closed afterwards in every case.
     */
    public final void selectSleepTimer(int position) {
        button15.setSelected(false);
        button30.setSelected(false);
        button45.setSelected(false);
        button60.setSelected(false);
        buttonOff.setSelected(false);

        switch (position) {
            case 0:
                button15.setSelected(true);
                sleepTextView.setSelected(true);
                playerController.snooze(SLEEP_15_MILLIS);
                break;
            case 1:
                button30.setSelected(true);
                sleepTextView.setSelected(true);
                playerController.snooze(SLEEP_30_MILLIS);
                break;
            case 2:
                button45.setSelected(true);
                sleepTextView.setSelected(true);
                playerController.snooze(SLEEP_45_MILLIS);
                break;
            case 3:
                button60.setSelected(true);
                sleepTextView.setSelected(true);
                playerController.snooze(SLEEP_60_MILLIS);
                break;
            default:
                buttonOff.setSelected(true);
                sleepTextView.setSelected(false);
                sleepStateTextView.setSelected(false);
                playerController.snooze(-1);
                sleepStateTextView.setText(getString(R.string.alarm_timer_off));
        }
        sleepTimerLayout.setVisibility(View.GONE);
    }

    /**
     * A nonzero status is shown as formatted by MusicData.formatDuration and marks both labels
     * active. Zero means the timer expired; the expiry branch below acts even when the views are
     * gone.
     */
    public void onSleepTimerChanged(long status) {
        if (status != 0) {
            // The timer outlives this fragment's views; without them only the expiry below acts.
            if (sleepTextView == null) return;
            sleepTextView.setSelected(true);
            sleepStateTextView.setSelected(true);
            sleepStateTextView.setText(MusicData.formatDuration(status));
        } else {
            // The device command goes out before the pause and before the manager is released,
            // while the manager is still in hand.
            if (MainActivity.bluzManager != null && MainActivity.selectedMusicIndex != 0) {
                MainActivity.bluzManager.sendCommand(0);
            }
            playerController.play(PlaybackCommand.PAUSE);
            BluzManager manager = MainActivity.bluzManager;
            if (manager != null) {
                LampController.releaseManager(manager);
            }
            if (sleepTextView == null) return;
            sleepStateTextView.setSelected(false);
            sleepStateTextView.setText(getString(R.string.sleep_state_off));
            sleepTextView.setSelected(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



    /**
     * Delivered on the main thread, so the ListView can be updated here; for
     * MESSAGE_ALARM_FRAGMENT it repeats the onResume reload, and other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(FragmentMessage message) {
        if (FragmentMessage.MESSAGE_ALARM_FRAGMENT.equals(message)) {
            alarmEntries = LampController.loadAlarms(requireContext());
            Collections.sort(alarmEntries);
            AlarmListAdapter alarmlistListAdapter = new AlarmListAdapter(requireContext(), alarmEntries);
            alarmListView.setAdapter(alarmlistListAdapter);
        }
    }
    
}
