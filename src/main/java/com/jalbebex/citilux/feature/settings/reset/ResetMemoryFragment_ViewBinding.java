/*
 * Looks up the fragment's views by id, stores them in the fragment's public fields and puts the
 * reset listener on the reset button. unbind reverses this exactly once, clearing the fields and
 * the listener so the fragment no longer holds the views.
 */
package com.jalbebex.citilux.feature.settings.reset;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

import app.settings.reset.ResetMemoryClickListener;

/**
 * Binds the four preset check boxes, the back button and the reset button of ResetMemoryFragment.
 */
public class ResetMemoryFragment_ViewBinding implements Unbinder {
  public ResetMemoryFragment target;

  public View resetButton;

  /**
   * The reset button's listener: a debounced click that clears the checked presets.
   */
  public static class ResetClickListener extends ResetMemoryClickListener {
    /**
     * Kept apart from the binding's target, which unbind clears; unbind also takes this listener
     * off the button.
     */
    public final ResetMemoryFragment target;

    public ResetClickListener(ResetMemoryFragment target) {
      this.target = target;
    }
  }

  public ResetMemoryFragment_ViewBinding(ResetMemoryFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, with the quoted text in its message, when the
    // layout lacks the id or the view has a different type.
    target.resetM1Checkbox = Utils.findRequiredViewAsType(source, R.id.reset_m1_checkbox, "field 'resetM1Checkbox'", CheckBox.class);
    target.resetM2Checkbox = Utils.findRequiredViewAsType(source, R.id.reset_m2_checkbox, "field 'resetM2Checkbox'", CheckBox.class);
    target.resetMNightCheckbox = Utils.findRequiredViewAsType(source, R.id.reset_night_checkbox, "field 'resetMNightCheckbox'", CheckBox.class);
    target.resetMMaxCheckbox = Utils.findRequiredViewAsType(source, R.id.reset_max_checkbox, "field 'resetMMaxCheckbox'", CheckBox.class);
    target.backNavigationView = Utils.findRequiredViewAsType(source, R.id.button_navigation_back, "field 'backNavigationView'", ImageView.class);
    // Kept in a field only so that unbind can remove its listener later.
    resetButton = Utils.findRequiredView(source, R.id.button_reset_memory, "method 'onResetClick'");
    resetButton.setOnClickListener(new ResetClickListener(target));
  }

  @Override
  public void unbind() {
    ResetMemoryFragment target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resetM1Checkbox = null;
    target.resetM2Checkbox = null;
    target.resetMNightCheckbox = null;
    target.resetMMaxCheckbox = null;
    target.backNavigationView = null;

    resetButton.setOnClickListener(null);
    resetButton = null;
  }
}
