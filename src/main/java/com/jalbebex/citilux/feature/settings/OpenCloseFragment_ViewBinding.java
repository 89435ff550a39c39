/*
 * Fills the nine bound fields of OpenCloseFragment from the inflated view and clears them on
 * unbind. The three row containers are looked up as ViewGroup and the other six as TextView, so
 * each layout view must be of that type. A second unbind call throws. Between unbind and the next
 * binding, the fragment's onResume and onViewCreated would meet null fields, so both must run only
 * while the view is bound.
 */
package com.jalbebex.citilux.feature.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class OpenCloseFragment_ViewBinding implements Unbinder {
  public OpenCloseFragment target;

  public OpenCloseFragment_ViewBinding(OpenCloseFragment target, View source) {
    this.target = target;

    // Each lookup passes a field description that ButterKnife uses in the message it reports when
    // a required view is missing or has the wrong type.
    target.bluetoothContainerView = Utils.findRequiredViewAsType(source, R.id.linear_alarm_name, "field 'bluetoothContainerView'", ViewGroup.class);
    target.languageContainerView = Utils.findRequiredViewAsType(source, R.id.linear_Email, "field 'languageContainerView'", ViewGroup.class);
    target.styleContainerView = Utils.findRequiredViewAsType(source, R.id.linear_shuoming, "field 'styleContainerView'", ViewGroup.class);
    target.manualContainerView = Utils.findRequiredViewAsType(source, R.id.linear_fankui, "field 'manualContainerView'", TextView.class);
    target.aboutContainerView = Utils.findRequiredViewAsType(source, R.id.linear_about, "field 'aboutContainerView'", TextView.class);
    target.resetMemoryLinkView = Utils.findRequiredViewAsType(source, R.id.link_reset_memory, "field 'resetMemoryLinkView'", TextView.class);
    target.deviceNameView = Utils.findRequiredViewAsType(source, R.id.set_tv_name, "field 'deviceNameView'", TextView.class);
    target.languageView = Utils.findRequiredViewAsType(source, R.id.set_tv_lianxi, "field 'languageView'", TextView.class);
    target.styleView = Utils.findRequiredViewAsType(source, R.id.set_tv_style, "field 'styleView'", TextView.class);
  }

  @Override
  public void unbind() {
    OpenCloseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means any later unbind call hits the check above and
    // throws.
    this.target = null;

    target.bluetoothContainerView = null;
    target.languageContainerView = null;
    target.styleContainerView = null;
    target.manualContainerView = null;
    target.aboutContainerView = null;
    target.resetMemoryLinkView = null;
    target.deviceNameView = null;
    target.languageView = null;
    target.styleView = null;
  }
}
