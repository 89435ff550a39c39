/*
 * Reads the saved language in the constructor and, for English or Russian, writes that locale into
 * the context's resource configuration. Any other stored value returns early and changes nothing.
 */
package com.lamp.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalbebex.citilux.R;

import java.util.Locale;

/**
 * Applies the language stored by the language screen (prefs "style", key pref_key_locale) to the
 * given context's resources. Built before the layout is inflated, so the first screen is already
 * in that language. No stored language keeps the system one.
 */
public class Localizer {

    public Localizer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("style", Context.MODE_PRIVATE);
        // The stored value is lowercased before the comparisons below; the resource values are
        // compared as they are.
        String language = prefs.getString(context.getString(R.string.pref_key_locale), "").toLowerCase();
        Locale locale;
        if (language.equals(context.getString(R.string.pref_value_locale_en))) {
            locale = Locale.ENGLISH;
        } else if (language.equals(context.getString(R.string.pref_value_locale_ru))) {
            locale = new Locale("RU", "ru", "");
        } else {
            return;
        }
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // The configuration object is changed in place, then pushed back with updateConfiguration
        // so that later resource lookups use the locale.
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
