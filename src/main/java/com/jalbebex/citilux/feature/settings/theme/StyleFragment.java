/*
 * Shows a two-option radio group preset to the current style. Picking the other option stores it,
 * updates the in-memory flag, leaves the screen and recreates the activity, so the layout is
 * inflated again in the new style. The activity's tool layout is shown while this screen is
 * resumed.
 */
package com.jalbebex.citilux.feature.settings.theme;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.lamp.app.settings.GlobalData;

import app.ui.base.BaseFragment;

/**
 * Day or night style. The choice is stored in prefs "theme" / "Theme" (true = day), which
 * MainActivity reads before it inflates its layout, and the activity is recreated in that style.
 */
public class StyleFragment extends BaseFragment {

    public RadioGroup styleRadioGroup;
    public ImageView backNavigationView;
    public MainActivity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_style;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolLayoutVisible(true);
    }

    @Override
    public void onDestroyView() {
        activity.setToolLayoutVisible(false);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        styleRadioGroup = view.findViewById(R.id.radio_style);
        backNavigationView = view.findViewById(R.id.button_navigation_back);
        // Reads the in-memory flag rather than the prefs, so the group shows the style the running
        // activity uses.
        styleRadioGroup.check(GlobalData.isDayStyle ? R.id.style_day : R.id.style_night);
        // Attached after the initial check, so showing the current style does not recreate.
        styleRadioGroup.setOnCheckedChangeListener((group, checkedId) -> applyStyle(checkedId == R.id.style_day));
        backNavigationView.setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

    /**
     * day is true only when the day button is the checked one; any other checked id counts as
     * night.
     */
    public void applyStyle(boolean day) {
        activity.getSharedPreferences("theme", Context.MODE_PRIVATE).edit().putBoolean("Theme", day).apply();
        // Set directly as well, so code that reads the flag sees the new style without going
        // through the prefs.
        GlobalData.isDayStyle = day;
        getParentFragmentManager().popBackStack();
        activity.recreate();
    }
}
