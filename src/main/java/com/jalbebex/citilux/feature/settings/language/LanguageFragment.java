/*
 * Lets the user pick the app language from three radio buttons and stores the choice in the
 * "style" shared preferences. onViewCreated checks the button matching the saved value before
 * attaching the listener. Selecting a button runs applyLocale, which saves or removes the
 * preference, updates the resource configuration, clears the back stack and recreates the activity
 * so the new locale takes effect.
 */
package com.jalbebex.citilux.feature.settings.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import app.ui.base.BaseFragment;

import java.util.Locale;

public class LanguageFragment extends BaseFragment {

    /**
     * Used as the configuration locale when the third button is chosen.
     */
    public static final Locale RUSSIAN_LOCALE = new Locale("RU", "ru", "");
    @BindView(R.id.radio_locale)
    public RadioGroup languageSelectorRadioGroup;
    @BindView(R.id.button_navigation_back)
    public ImageView backNavigationView;
    public MainActivity activity;

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolLayoutVisible(true);
    }

    /**
     * reb_1 removes the saved key and falls back to the system default, while reb_2 and reb_3
     * store their value string. An unknown id changes neither locale nor preference, but the back
     * stack is still cleared and the activity recreated.
     */
    public void applyLocale(SharedPreferences sp, RadioGroup group, int checkedId) {
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        SharedPreferences.Editor editor = sp.edit();
        switch (checkedId) {
            case R.id.reb_1:
                config.locale = Locale.getDefault();
                editor.remove(getString(R.string.pref_key_locale));
                break;
            case R.id.reb_2:
                config.locale = Locale.ENGLISH;
                editor.putString(getString(R.string.pref_key_locale), getString(R.string.pref_value_locale_en));
                break;
            case R.id.reb_3:
                config.locale = RUSSIAN_LOCALE;
                editor.putString(getString(R.string.pref_key_locale), getString(R.string.pref_value_locale_ru));
                break;
        }
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new value.
        editor.apply();
        resources.updateConfiguration(config, dm);
        if (getFragmentManager().getBackStackEntryCount() != 0){
            // popBackStack only queues a pop, so the count stays the same during the loop and one
            // pop is queued for each entry.
            for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                getFragmentManager().popBackStack();
            }
        }
        activity.recreate();
    }

    public void onBackClicked(View view) {
        getFragmentManager().popBackStack();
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
        SharedPreferences sp = activity.getSharedPreferences("style", Context.MODE_PRIVATE);
        // Stored values are compared lowercased; anything other than the English or Russian value
        // selects reb_1.
        String locale = sp.getString(getString(R.string.pref_key_locale), "").toLowerCase();
        if (locale.equals(getString(R.string.pref_value_locale_en))) {
            languageSelectorRadioGroup.check(R.id.reb_2);
        } else if (locale.equals(getString(R.string.pref_value_locale_ru))) {
            languageSelectorRadioGroup.check(R.id.reb_3);
        } else {
            languageSelectorRadioGroup.check(R.id.reb_1);
        }

        // Attached after the initial check so that restoring the saved choice does not call
        // applyLocale.
        languageSelectorRadioGroup.setOnCheckedChangeListener((group, checkedId)
                                                                      -> applyLocale(sp, group, checkedId));
        backNavigationView.setOnClickListener(this::onBackClicked);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_language;
    }
}
