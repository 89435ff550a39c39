/*
 * Fills the eleven @BindView fields of AlarmFragment from its inflated view and clears them again
 * when unbound.
 */
package com.jalbebex.citilux.feature.alarm.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class AlarmFragment_ViewBinding implements Unbinder {
    public AlarmFragment target;

    public AlarmFragment_ViewBinding(AlarmFragment target, View view) {
        this.target = target;
        target.sleepTextView = Utils.findRequiredViewAsType(view, R.id.sleep_tv, "field 'sleepTextView'", TextView.class);
        target.sleepStateTextView = Utils.findRequiredViewAsType(view, R.id.sleep_tv_state, "field 'sleepStateTextView'", TextView.class);
        target.button15 = Utils.findRequiredViewAsType(view, R.id.bn_15, "field 'button15'", Button.class);
        target.button30 = Utils.findRequiredViewAsType(view, R.id.bn_30, "field 'button30'", Button.class);
        target.button45 = Utils.findRequiredViewAsType(view, R.id.bn_45, "field 'button45'", Button.class);
        target.button60 = Utils.findRequiredViewAsType(view, R.id.bn_60, "field 'button60'", Button.class);
        target.buttonOff = Utils.findRequiredViewAsType(view, R.id.bn_off, "field 'buttonOff'", Button.class);
        target.sleepLayout = Utils.findRequiredViewAsType(view, R.id.sleep_layout, "field 'sleepLayout'", ViewGroup.class);
        target.sleepTimerLayout = Utils.findRequiredViewAsType(view, R.id.sleep_setlayout, "field 'sleepTimerLayout'", LinearLayout.class);
        target.alarmListView = Utils.findRequiredViewAsType(view, R.id.alarm_lists, "field 'alarmListView'", ListView.class);
        target.addAlarmView = Utils.findRequiredViewAsType(view, R.id.add_alarm, "field 'addAlarmView'", TextView.class);
    }

    /**
     * Nulls every bound field once the view is gone; AlarmFragment.onSleepTimerChanged checks
     * sleepTextView for null because a timer report can arrive after this. The target is cleared
     * first, so a second call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        AlarmFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.sleepTextView = null;
            target.sleepStateTextView = null;
            target.button15 = null;
            target.button30 = null;
            target.button45 = null;
            target.button60 = null;
            target.buttonOff = null;
            target.sleepLayout = null;
            target.sleepTimerLayout = null;
            target.alarmListView = null;
            target.addAlarmView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
