package com.jalbebex.citilux.feature.alarm;

import app.ui.base.BaseFragment;

import com.jalbebex.citilux.R;

/**
 * Adds nothing to BaseFragment; all behaviour is inherited.
 */
public class AlarmToTimeFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.popup_alarm_to_time;
    }

}
