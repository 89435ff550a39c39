package com.jalbebex.citilux.feature.alarm;

import app.ui.base.BaseFragment;

/**
 * Adds nothing to BaseFragment; all behaviour is inherited.
 */
public class AlarmToTimeFragment extends BaseFragment {

}
