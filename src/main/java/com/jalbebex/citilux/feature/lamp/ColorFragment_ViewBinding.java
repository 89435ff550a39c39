/*
 * Puts nineteen views of ColorFragment's layout into the fragment's public fields. These are the
 * color wheel and its container, the slider panel and its close button, the power button, four
 * long-clickable preset buttons, four effect toggles, and red, green and blue sliders with their
 * tooltips. The constructor resolves them all from one root view. unbind nulls the same fields in
 * the same order and can succeed only once.
 */
package com.jalbebex.citilux.feature.lamp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.common.view.LongClickImageView;
import com.jalbebex.citilux.common.view.RoundWheelColorView;

public class ColorFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; its being null is how a repeated
   * unbind is caught.
   */
  public ColorFragment target;

  /**
   * source must be the inflated root that holds every id listed below. The quoted strings only
   * label the field in the exception thrown when an id is missing or its view has the wrong class.
   */
  public ColorFragment_ViewBinding(ColorFragment target, View source) {
    this.target = target;

    // colorWheel's lookup checks for RoundWheelColorView, so a plain view at color_wheel makes it
    // throw.
    target.colorWheel = Utils.findRequiredViewAsType(source, R.id.color_wheel, "field 'colorWheel'", RoundWheelColorView.class);
    // Both panels are read as ViewGroup, so any container class in the layout is accepted for
    // them.
    target.layoutColorWheel = Utils.findRequiredViewAsType(source, R.id.layout_color_wheel, "field 'layoutColorWheel'", ViewGroup.class);
    target.layoutColorSliders = Utils.findRequiredViewAsType(source, R.id.layout_color_sliders, "field 'layoutColorSliders'", ViewGroup.class);
    target.closeSlidersButtonView = Utils.findRequiredViewAsType(source, R.id.button_close_color_sliders_layout, "field 'closeSlidersButtonView'", ImageView.class);
    target.powerToggleButton = Utils.findRequiredViewAsType(source, R.id.button_on_off, "field 'powerToggleButton'", ImageView.class);
    // The four preset buttons must be LongClickImageView, while the close and power buttons accept
    // any ImageView.
    target.memory1Button = Utils.findRequiredViewAsType(source, R.id.button_memory1_mode, "field 'memory1Button'", LongClickImageView.class);
    target.memory2Button = Utils.findRequiredViewAsType(source, R.id.button_memory2_mode, "field 'memory2Button'", LongClickImageView.class);
    target.nightModeButton = Utils.findRequiredViewAsType(source, R.id.button_night_mode, "field 'nightModeButton'", LongClickImageView.class);
    target.maxBrightnessButton = Utils.findRequiredViewAsType(source, R.id.button_max_brightness_mode, "field 'maxBrightnessButton'", LongClickImageView.class);
    // Each line maps one layout id to one field, so a new field needs a line here and a matching
    // line in unbind.
    target.modeNormalToggleView = Utils.findRequiredViewAsType(source, R.id.button_effect_normal, "field 'modeNormalToggleView'", TextView.class);
    target.modeRainbowToggleView = Utils.findRequiredViewAsType(source, R.id.button_effect_rainbow, "field 'modeRainbowToggleView'", TextView.class);
    target.modeCandleToggleView = Utils.findRequiredViewAsType(source, R.id.button_effect_candle, "field 'modeCandleToggleView'", TextView.class);
    target.modeJumpToggleView = Utils.findRequiredViewAsType(source, R.id.button_effect_jump, "field 'modeJumpToggleView'", TextView.class);
    // These slider and tooltip ids are written in camel case, unlike the other ids here, and must
    // match the layout exactly.
    target.redSeekBar = Utils.findRequiredViewAsType(source, R.id.redSeekBar, "field 'redSeekBar'", SeekBar.class);
    target.greenSeekBar = Utils.findRequiredViewAsType(source, R.id.greenSeekBar, "field 'greenSeekBar'", SeekBar.class);
    target.blueSeekBar = Utils.findRequiredViewAsType(source, R.id.blueSeekBar, "field 'blueSeekBar'", SeekBar.class);
    target.redTooltipView = Utils.findRequiredViewAsType(source, R.id.redToolTip, "field 'redTooltipView'", TextView.class);
    target.greenTooltipView = Utils.findRequiredViewAsType(source, R.id.greenToolTip, "field 'greenTooltipView'", TextView.class);
    target.blueTooltipView = Utils.findRequiredViewAsType(source, R.id.blueToolTip, "field 'blueTooltipView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying into a local lets the fields be cleared after this.target is already null.
    ColorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in binding order; any field bound above but left out here would keep its
    // view after unbind.
    target.colorWheel = null;
    target.layoutColorWheel = null;
    target.layoutColorSliders = null;
    target.closeSlidersButtonView = null;
    target.powerToggleButton = null;
    target.memory1Button = null;
    target.memory2Button = null;
    target.nightModeButton = null;
    target.maxBrightnessButton = null;
    target.modeNormalToggleView = null;
    target.modeRainbowToggleView = null;
    target.modeCandleToggleView = null;
    target.modeJumpToggleView = null;
    target.redSeekBar = null;
    target.greenSeekBar = null;
    target.blueSeekBar = null;
    target.redTooltipView = null;
    target.greenTooltipView = null;
    target.blueTooltipView = null;
  }
}
