/*
 * About screen that shows a formatted build string and a back arrow that pops the back stack. The
 * activity's tool layout is shown from onResume and hidden again in onDestroyView. A crash-test
 * button is wired to throw, but it is hidden as soon as the view is created.
 */
package com.jalbebex.citilux.feature.settings.about;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import app.ui.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.button_navigation_back)
    public ImageView backNavigationView;
    @BindView(R.id.build_info)
    public TextView buildInfoView;
    @BindView(R.id.button_test_crash)
    public Button testCrashButton;

    public MainActivity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onDestroyView: the tool layout is visible while this screen is up and hidden
        // once its view is gone.
        activity.setToolLayoutVisible(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.setToolLayoutVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity) getActivity();
        backNavigationView.setOnClickListener(this::onBackClick);
        testCrashButton.setVisibility(View.GONE);
        // The listener is attached even though the button is GONE, so tapping it only throws if
        // visibility is changed elsewhere.
        testCrashButton.setOnClickListener(AboutFragment::triggerTestCrash);
        // The four arguments fill the placeholders of info_build_string in order, so the format
        // must expect a string, an integer, a string and a string.
        String buildString = getString(R.string.info_build_string,
                "1.1.51", 24, "", "2020-09-23-sha_ee999d3");
        buildInfoView.setText(buildString);
    }

    public void onBackClick(View view) {
        // Undoes the back-stack entry added when OpenCloseFragment opened this screen.
        getFragmentManager().popBackStack();
    }

    /**
     * Static and taking a View, so it fits as a method reference for a click listener.
     */
    public static void triggerTestCrash(View v) {
        throw new RuntimeException("Test crash!");
    }
}
