/*
 * Fills AlarmPopupActivity's bound view fields by looking up each id in the source view, and
 * clears them again on unbind. The constructor assigns all six fields. The Utils lookups throw if
 * an id is missing from the layout, so a binding that finishes has every field set. unbind nulls
 * the fields and drops the target, and a second call fails.
 */
package com.jalbebex.citilux.feature.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class AlarmPopupActivity_ViewBinding implements Unbinder {
    private AlarmPopupActivity target;

    public AlarmPopupActivity_ViewBinding(AlarmPopupActivity target, View source) {
        this.target = target;

        // The AsType lookups also check the view's class. The plain findRequiredView calls below
        // return a View with no such check.
        target.logoContainer = Utils.findRequiredViewAsType(source, R.id.layout_logo, "field 'logoContainer'", ViewGroup.class);
        target.alarmTimeView = Utils.findRequiredViewAsType(source, R.id.timer, "field 'alarmTimeView'", TextView.class);
        target.alarmLabelView = Utils.findRequiredViewAsType(source, R.id.label, "field 'alarmLabelView'", TextView.class);
        target.snoozeButtonView = Utils.findRequiredView(source, R.id.tv_snooze10m, "field 'snoozeButtonView'");
        target.stopButtonView = Utils.findRequiredView(source, R.id.bn_stop, "field 'stopButtonView'");
        target.closeSlidersButtonView = Utils.findRequiredView(source, R.id.button_close_color_sliders_layout, "field 'closeSlidersButtonView'");
    }

    @Override
    public void unbind() {
        AlarmPopupActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped before the fields are nulled, so this instance cannot
        // clear or reach the activity again.
        this.target = null;

        target.logoContainer = null;
        target.alarmTimeView = null;
        target.alarmLabelView = null;
        target.snoozeButtonView = null;
        target.stopButtonView = null;
        target.closeSlidersButtonView = null;
    }
}
