package com.jalbebex.citilux.feature.alarm;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class AlarmToTimeFragment_ViewBinding implements Unbinder {
    public AlarmToTimeFragment target;

    public AlarmToTimeFragment_ViewBinding(AlarmToTimeFragment target, View view) {
        this.target = target;
        Button stopAlarmButton = Utils.findRequiredViewAsType(view, R.id.close_bn, "field 'stopAlarmButton'", Button.class);
        // AlarmToTimeFragment has no field to receive the view, so binding always fails.
        throw null;
    }

    /**
     * No fields are ever assigned, so every call reports the bindings as already cleared.
     */
    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
