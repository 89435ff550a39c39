/*
 * Settings screen that shows the current device name, colour scheme and language, and opens a
 * sub-screen for each tapped row. onViewCreated stores the hosting MainActivity and routes six
 * bound views to onClick. onClick swaps the matching fragment into fragment_content on the back
 * stack, so Back returns here. onResume recomputes the three labels every time the screen comes
 * back, so changes made in a sub-screen show once it is popped.
 */
package com.jalbebex.citilux.feature.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.settings.about.AboutFragment;
import com.jalbebex.citilux.feature.settings.bluetooth.ScanFragment;
import com.jalbebex.citilux.feature.settings.language.LanguageFragment;
import com.jalbebex.citilux.feature.settings.manual.ManualFragment;
import com.jalbebex.citilux.feature.settings.reset.ResetMemoryFragment;
import com.jalbebex.citilux.feature.settings.theme.StyleFragment;

import com.lamp.app.settings.GlobalData;
import app.ui.base.BaseFragment;

public class OpenCloseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each of these ids opens one screen in onClick, for example linear_alarm_name opens
     * ScanFragment and linear_Email opens LanguageFragment.
     */
    @BindView(R.id.linear_alarm_name)
    public ViewGroup bluetoothContainerView;
    @BindView(R.id.linear_Email)
    public ViewGroup languageContainerView;
    @BindView(R.id.linear_shuoming)
    public ViewGroup styleContainerView;
    @BindView(R.id.linear_fankui)
    public TextView manualContainerView;
    @BindView(R.id.linear_about)
    public TextView aboutContainerView;
    @BindView(R.id.link_reset_memory)
    public TextView resetMemoryLinkView;

    @BindView(R.id.set_tv_name)
    public TextView deviceNameView;
    @BindView(R.id.set_tv_lianxi)
    public TextView languageView;
    @BindView(R.id.set_tv_style)
    public TextView styleView;

    /**
     * Set in onViewCreated and read in onResume, which the fragment lifecycle runs later, for the
     * connected device name.
     */
    public MainActivity activity;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_open;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null static bluzManager is treated as "no device linked"; otherwise the name comes
        // from the activity.
        if (MainActivity.bluzManager == null) {
            deviceNameView.setText(getString(R.string.settings_no_device_link));
        } else {
            deviceNameView.setText(activity.connectedDeviceName);
        }

        // Reads a static flag, so the label follows whatever GlobalData holds at resume time.
        if  (GlobalData.isDayStyle) {
            styleView.setText(getString(R.string.settings_colorscheme_light));
        } else {
            styleView.setText(getString(R.string.settings_colorscheme_dark));
        }

        // A missing key yields an empty string, which matches no known
        // locale and falls through to the last label.
        SharedPreferences sp = getActivity().getSharedPreferences("style", Context.MODE_PRIVATE);
        String language = sp.getString(getString(R.string.pref_key_locale),"");
        language = language.toLowerCase();
        // Only the English and Russian preference values get their own labels; every other stored
        // value, including an empty one, shows the chins string.
        if (language.equals(getString(R.string.pref_value_locale_en))) {
            languageView.setText(R.string.settings_locale_en);
        } else if (language.equals(getString(R.string.pref_value_locale_ru))){
            languageView.setText(R.string.settings_locale_ru);
        } else {
            languageView.setText(R.string.chins);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MainActivity)getActivity();
        languageContainerView.setOnClickListener(this);
        styleContainerView.setOnClickListener(this);
        manualContainerView.setOnClickListener(this);
        aboutContainerView.setOnClickListener(this);
        bluetoothContainerView.setOnClickListener(this);
        resetMemoryLinkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction;

        // All six branches build the same kind of transaction: replace the content container and
        // add an unnamed back-stack entry, so the back button or popBackStack restores this
        // screen. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.linear_Email:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new LanguageFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.linear_about:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new AboutFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.linear_shuoming:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new StyleFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.linear_fankui:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new ManualFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.linear_alarm_name:
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new ScanFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.link_reset_memory:
                fragmentTransaction = getFragmentManager().beginTransaction();
                // This screen is created through its newInstance factory, unlike the others, which
                // use their constructors.
                fragmentTransaction.replace(R.id.fragment_content, ResetMemoryFragment.newInstance());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }
}
