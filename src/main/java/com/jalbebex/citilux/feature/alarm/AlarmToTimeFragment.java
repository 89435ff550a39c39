package com.jalbebex.citilux.feature.alarm;

import android.widget.Button;

import app.ui.base.BaseFragment;

import com.jalbebex.citilux.R;

/**
 * Adds only its stop button to BaseFragment; all behaviour is inherited.
 */
public class AlarmToTimeFragment extends BaseFragment {

    public Button stopAlarmButton;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_to_time;
    }

}
