/*
 * Binder for AlarmLightFragment: the constructor looks up twelve views in the inflated layout and
 * writes them into the fragment's public fields, and unbind sets them back to null. Butter Knife's
 * findRequired lookups throw when an id is missing or a view has the wrong type, so the layout
 * must keep every id with a matching type for the fragment to open.
 */
package com.jalbebex.citilux.feature.alarm.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.RoundWheelColorView;

import butterknife.internal.Utils;

/**
 * Fills each AlarmLightFragment view field by id when created, and nulls them all again in unbind. Each
 * message string names the field that its line fills.
 */
public class AlarmLightFragment_ViewBinding implements Unbinder {
  /**
   * This becomes null after unbind, which is how a second unbind call is detected and rejected.
   */
  public AlarmLightFragment target;

  public AlarmLightFragment_ViewBinding(AlarmLightFragment target, View source) {
    this.target = target;

    target.backNavigationView = Utils.findRequiredViewAsType(source, R.id.button_navigation_back, "field 'backNavigationView'", ImageView.class);
    target.colorWheel = Utils.findRequiredViewAsType(source, R.id.color_wheel, "field 'colorWheel'", RoundWheelColorView.class);
    target.layoutColorWheel = Utils.findRequiredViewAsType(source, R.id.layout_color_wheel, "field 'layoutColorWheel'", ViewGroup.class);
    target.layoutColorSliders = Utils.findRequiredViewAsType(source, R.id.layout_color_sliders, "field 'layoutColorSliders'", ViewGroup.class);
    target.redSeekBar = Utils.findRequiredViewAsType(source, R.id.redSeekBar, "field 'redSeekBar'", SeekBar.class);
    target.greenSeekBar = Utils.findRequiredViewAsType(source, R.id.greenSeekBar, "field 'greenSeekBar'", SeekBar.class);
    target.blueSeekBar = Utils.findRequiredViewAsType(source, R.id.blueSeekBar, "field 'blueSeekBar'", SeekBar.class);
    target.redTooltipView = Utils.findRequiredViewAsType(source, R.id.redToolTip, "field 'redTooltipView'", TextView.class);
    target.greenTooltipView = Utils.findRequiredViewAsType(source, R.id.greenToolTip, "field 'greenTooltipView'", TextView.class);
    target.blueTooltipView = Utils.findRequiredViewAsType(source, R.id.blueToolTip, "field 'blueTooltipView'", TextView.class);
    target.closeColorSlidersButton = Utils.findRequiredViewAsType(source, R.id.button_close_color_sliders_layout, "field 'closeColorSlidersButton'", ImageView.class);
    // This is bound as a plain View with no cast, so any view type works for this id.
    target.slidersColorWheelSwitchingView = Utils.findRequiredView(source, R.id.strange_view_that_hides_sliders_and_shows_color_wheel, "field 'slidersColorWheelSwitchingView'");
  }

  @Override
  public void unbind() {
    AlarmLightFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails fast instead of clearing
    // again.
    this.target = null;

    // Once cleared, the fragment must not touch these views until a new binding fills them for the
    // next view.
    target.backNavigationView = null;
    target.colorWheel = null;
    target.layoutColorWheel = null;
    target.layoutColorSliders = null;
    target.redSeekBar = null;
    target.greenSeekBar = null;
    target.blueSeekBar = null;
    target.redTooltipView = null;
    target.greenTooltipView = null;
    target.blueTooltipView = null;
    target.closeColorSlidersButton = null;
    target.slidersColorWheelSwitchingView = null;
  }
}
