/*
 * Connects AlarmSetFragment's view fields to views in a given layout and later clears them,
 * following Butter Knife's Unbinder contract. The constructor looks up each of the twenty ids in
 * the source view with Utils.findRequiredViewAsType, which fails if a view is missing or of the
 * wrong type. unbind may run only once: it clears the stored fragment reference and sets all
 * twenty view fields back to null.
 */
package com.jalbebex.citilux.feature.alarm.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class AlarmSetFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and that is how a second unbind is detected.
   */
  public AlarmSetFragment fragment;

  /**
   * The field name in each string only appears in the error message when a required view is
   * missing or has the wrong type. setim_1 to setim_6 bind Monday to Saturday, and setim_7 binds
   * Sunday.
   */
  public AlarmSetFragment_ViewBinding(AlarmSetFragment fragment, View source) {
    this.fragment = fragment;
    fragment.backNavigationView =
            Utils.findRequiredViewAsType(source, R.id.button_navigation_back, 
        "field 'backNavigationView'", ImageView.class);
    fragment.alarmTimePicker =
            Utils.findRequiredViewAsType(source, R.id.setting_time_pop_alarm_timepicker, 
        "field 'alarmTimePicker'", TimePicker.class);
    fragment.toggleAlarmSwitch =
            Utils.findRequiredViewAsType(source, R.id.switch_toggle_alarm,
                    "field 'toggleAlarmSwitch'", SwitchCompat.class);
    fragment.repeatMonButton =
            Utils.findRequiredViewAsType(source, R.id.setim_1, 
        "field 'repeatMonButton'", TextView.class);
    fragment.repeatTueButton =
            Utils.findRequiredViewAsType(source, R.id.setim_2, 
        "field 'repeatTueButton'", TextView.class);
    fragment.repeatWedButton =
            Utils.findRequiredViewAsType(source, R.id.setim_3, 
        "field 'repeatWedButton'", TextView.class);
    fragment.repeatThuButton =
            Utils.findRequiredViewAsType(source, R.id.setim_4, 
        "field 'repeatThuButton'", TextView.class);
    fragment.repeatFriButton =
            Utils.findRequiredViewAsType(source, R.id.setim_5, 
        "field 'repeatFriButton'", TextView.class);
    fragment.repeatSatButton =
            Utils.findRequiredViewAsType(source, R.id.setim_6, 
        "field 'repeatSatButton'", TextView.class);
    fragment.repeatSunButton =
            Utils.findRequiredViewAsType(source, R.id.setim_7, 
        "field 'repeatSunButton'", TextView.class);
    fragment.alarmLabelView =
            Utils.findRequiredViewAsType(source, R.id.ring_label, 
        "field 'alarmLabelView'", TextView.class);
    fragment.rgbModeView =
            Utils.findRequiredViewAsType(source, R.id.rgb_name, 
        "field 'rgbModeView'", TextView.class);
    fragment.lampVolumeView =
            Utils.findRequiredViewAsType(source, R.id.ring_volume, 
        "field 'lampVolumeView'", TextView.class);
    fragment.phoneVolumeView =
            Utils.findRequiredViewAsType(source, R.id.device_volume, 
        "field 'phoneVolumeView'", TextView.class);
    fragment.ringtoneNameView =
            Utils.findRequiredViewAsType(source, R.id.ring_name, 
        "field 'ringtoneNameView'", TextView.class);
    fragment.setLabelView =
            Utils.findRequiredViewAsType(source, R.id.choose_label, 
        "field 'setLabelView'", ImageView.class);
    fragment.setVolumeButton =
            Utils.findRequiredViewAsType(source, R.id.choose_volume, 
        "field 'setVolumeButton'", ImageView.class);
    fragment.setRingtoneButton =
            Utils.findRequiredViewAsType(source, R.id.choose_music, 
        "field 'setRingtoneButton'", ImageView.class);
    fragment.setLightButton =
            Utils.findRequiredViewAsType(source, R.id.choose_light, 
        "field 'setLightButton'", ImageView.class);
    fragment.alarmDeleteButton =
            Utils.findRequiredViewAsType(source, R.id.dele_bn, 
        "field 'alarmDeleteButton'", Button.class);
  }

  @Override
  public void unbind() {
    // Reads the reference into a local before clearing it, so the view fields can still be nulled
    // after the fragment field is set to null.
    AlarmSetFragment target = this.fragment;
    if (target == null) {
      // A second unbind finds fragment null and throws instead of clearing the fields again.
      throw new IllegalStateException("Bindings already cleared.");
    }
    fragment = null;

    // Clears every field the constructor set, so the fragment no longer holds any view from the
    // unbound layout.
    target.backNavigationView = null;
    target.alarmTimePicker = null;
    target.toggleAlarmSwitch = null;
    target.repeatMonButton = null;
    target.repeatTueButton = null;
    target.repeatWedButton = null;
    target.repeatThuButton = null;
    target.repeatFriButton = null;
    target.repeatSatButton = null;
    target.repeatSunButton = null;
    target.alarmLabelView = null;
    target.rgbModeView = null;
    target.lampVolumeView = null;
    target.phoneVolumeView = null;
    target.ringtoneNameView = null;
    target.setLabelView = null;
    target.setVolumeButton = null;
    target.setRingtoneButton = null;
    target.setLightButton = null;
    target.alarmDeleteButton = null;
  }
}
