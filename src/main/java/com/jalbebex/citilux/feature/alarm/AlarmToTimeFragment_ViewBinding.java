/*
 * Fills AlarmToTimeFragment's stop button from its view tree and releases it again in unbind.
 */
package com.jalbebex.citilux.feature.alarm;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class AlarmToTimeFragment_ViewBinding implements Unbinder {
    public AlarmToTimeFragment target;

    /**
     * findRequiredViewAsType throws if the id is missing or the view found is not a Button.
     */
    public AlarmToTimeFragment_ViewBinding(AlarmToTimeFragment target, View view) {
        this.target = target;
        target.stopAlarmButton = Utils.findRequiredViewAsType(view, R.id.close_bn, "field 'stopAlarmButton'", Button.class);
    }

    /**
     * Single use: a second call reports the bindings as already cleared.
     */
    @Override
    public void unbind() {
        AlarmToTimeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stopAlarmButton = null;
    }
}
