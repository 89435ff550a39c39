/*
 * A screen with four preset check boxes and a back button. ResetMemoryFragment_ViewBinding fills
 * in the views; this class only keeps the context and activity and shows the activity's tool
 * layout for as long as the screen lives. It also offers a replaceable Presenter, whose default
 * closes the screen.
 */
package com.jalbebex.citilux.feature.settings.reset;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import app.ui.base.BaseFragment;

/**
 * Clears the checked lamp presets (M1, M2, night, max) from the "usercolor" file. The reset
 * button's listener is ResetMemoryFragment_ViewBinding.ResetClickListener; after the reset the
 * presenter closes the screen.
 */
public class ResetMemoryFragment extends BaseFragment {

    public interface Presenter {
        void onMemoryReset();
    }

    public CheckBox resetM1Checkbox;
    public CheckBox resetM2Checkbox;
    public CheckBox resetMNightCheckbox;
    public CheckBox resetMMaxCheckbox;
    public ImageView backNavigationView;

    public Context context;
    public MainActivity activity;
    /**
     * The default action after a reset pops this screen off the parent back stack; the field is
     * public, so a caller may replace it.
     */
    public Presenter presenter = () -> getParentFragmentManager().popBackStack();

    public static ResetMemoryFragment newInstance() {
        return new ResetMemoryFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reset_memory;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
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
        // backNavigationView comes from the view binding, which must have run before this line;
        // otherwise this call throws a NullPointerException.
        backNavigationView.setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }
}
