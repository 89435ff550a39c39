/*
 * Fills AboutFragment's back arrow, build-info text and crash-test button from the inflated view
 * by id, each checked against its declared view type. unbind nulls all three fields and clears
 * target, so calling it a second time throws IllegalStateException.
 */
package com.jalbebex.citilux.feature.settings.about;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class AboutFragment_ViewBinding implements Unbinder {
  public AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    target.backNavigationView = Utils.findRequiredViewAsType(source, R.id.button_navigation_back, "field 'backNavigationView'", ImageView.class);
    target.buildInfoView = Utils.findRequiredViewAsType(source, R.id.build_info, "field 'buildInfoView'", TextView.class);
    target.testCrashButton = Utils.findRequiredViewAsType(source, R.id.button_test_crash, "field 'testCrashButton'", Button.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backNavigationView = null;
    target.buildInfoView = null;
    target.testCrashButton = null;
  }
}
