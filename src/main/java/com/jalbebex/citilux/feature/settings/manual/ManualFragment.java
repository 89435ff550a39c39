/*
 * Shows a fixed manual page from its layout, shows the activity's tool layout while this screen is
 * resumed and hides it again when the view is destroyed, and pops the parent back stack when the
 * back button is pressed.
 */
package com.jalbebex.citilux.feature.settings.manual;

import android.os.Bundle;
import android.view.View;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import app.ui.base.BaseFragment;

/**
 * The user manual: a static page from the layout with a back button.
 */
public class ManualFragment extends BaseFragment {

    public MainActivity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_manual;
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
        // Set here, before onResume runs, because both onResume and onDestroyView use it.
        activity = (MainActivity) getActivity();
        view.findViewById(R.id.button_navigation_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }
}
