/*
 * Binds MainActivity's four tab-button fields to views in the given root and clears them again in
 * unbind.
 */
package com.jalbebex.citilux.feature;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    /**
     * Each lookup uses Utils.findRequiredView, which throws if the id is absent from the view
     * tree, naming the field in the message.
     */
    public MainActivity_ViewBinding(MainActivity target, View view) {
        this.target = target;
        target.lampTabButton = Utils.findRequiredView(view, R.id.mlihgt_textview, "field 'lampTabButton'");
        target.musicTabButton = Utils.findRequiredView(view, R.id.bluemusic_textview, "field 'musicTabButton'");
        target.alarmTabButton = Utils.findRequiredView(view, R.id.alarms_textview, "field 'alarmTabButton'");
        target.settingsTabButton = Utils.findRequiredView(view, R.id.bluetoothoff_on_textview, "field 'settingsTabButton'");
    }

    /**
     * One-shot: the first call nulls the target and all four fields, and any later call throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target != null) {
            this.target = null;
            target.lampTabButton = null;
            target.musicTabButton = null;
            target.alarmTabButton = null;
            target.settingsTabButton = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
