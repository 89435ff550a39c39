/*
 * Puts the six views of AlarmVolumeSettingFragment's layout into its public fields and clears them
 * again. The constructor looks up every id in one root view. unbind drops the fragment reference
 * and nulls the same six fields. The fragment's onViewCreated uses all six, so it needs a
 * successful binding first.
 */
package com.jalbebex.citilux.feature.alarm.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.jalbebex.citilux.R;

public class AlarmVolumeSettingFragment_ViewBinding implements Unbinder {
  public AlarmVolumeSettingFragment target;

  public AlarmVolumeSettingFragment_ViewBinding(AlarmVolumeSettingFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent or its view has another
    // class.
    target.backNavigationView = Utils.findRequiredViewAsType(source, R.id.button_navigation_back, "field 'backNavigationView'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.pop_sound_seekbar, "field 'seekBar'", SeekBar.class);
    target.phoneSeekBar = Utils.findRequiredViewAsType(source, R.id.pop_sound_seekbar1, "field 'phoneSeekBar'", SeekBar.class);
    target.volumeLabelView = Utils.findRequiredViewAsType(source, R.id.current_sound_text, "field 'volumeLabelView'", TextView.class);
    target.phoneVolumeLabelView = Utils.findRequiredViewAsType(source, R.id.current_sound_text1, "field 'phoneVolumeLabelView'", TextView.class);
    target.maxPhoneVolumeLabelView = Utils.findRequiredViewAsType(source, R.id.music_max, "field 'maxPhoneVolumeLabelView'", TextView.class);
  }

  @Override
  public void unbind() {
    AlarmVolumeSettingFragment target = this.target;
    // A null target marks an unbind that already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backNavigationView = null;
    target.seekBar = null;
    target.phoneSeekBar = null;
    target.volumeLabelView = null;
    target.phoneVolumeLabelView = null;
    target.maxPhoneVolumeLabelView = null;
  }
}
