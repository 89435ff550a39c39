package com.jalbebex.citilux.feature.alarm.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;

import com.jalbebex.citilux.R;

import butterknife.internal.Utils;

/**
 * Binds the back button and the ringtone list by id. Method unbind clears both once and throws on a
 * second call.
 */
public class AlarmRingSettingFragment_ViewBinding implements Unbinder {
  public AlarmRingSettingFragment target;

  public AlarmRingSettingFragment_ViewBinding(AlarmRingSettingFragment target, View source) {
    this.target = target;

    target.backNavigationView = Utils.findRequiredViewAsType(source, R.id.button_navigation_back, "field 'backNavigationView'", ImageView.class);
    target.ringtoneListView = Utils.findRequiredViewAsType(source, R.id.ring_music, "field 'ringtoneListView'", ListView.class);
  }

  @Override
  public void unbind() {
    AlarmRingSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backNavigationView = null;
    target.ringtoneListView = null;
  }
}
