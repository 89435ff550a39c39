/*
 * Fills LanguageFragment's back button and language radio group fields by ID from the root view,
 * and unbind nulls them again. A second unbind throws IllegalStateException.
 */
package com.jalbebex.citilux.feature.settings.language;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbebex.citilux.R;

public class LanguageFragment_ViewBinding implements Unbinder {
    public LanguageFragment target;

    
    /**
     * Each lookup throws with the field name in its message if the view is absent or not of the
     * expected type.
     */
    public LanguageFragment_ViewBinding(LanguageFragment languageFragment, View view) {
        this.target = languageFragment;
        languageFragment.backNavigationView = Utils.findRequiredViewAsType(view, R.id.button_navigation_back, "field 'backNavigationView'",
                ImageView.class);
        languageFragment.languageSelectorRadioGroup = Utils.findRequiredViewAsType(view, R.id.radio_locale, "field " +
                "'languageSelectorRadioGroup'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        LanguageFragment languageFragment = this.target;
        if (languageFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared first, so any later unbind hits the guard above.
            this.target = null;
            languageFragment.backNavigationView = null;
            languageFragment.languageSelectorRadioGroup = null;
        }
    }
}
