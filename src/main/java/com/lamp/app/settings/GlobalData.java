/*
 * Holds the style flag in memory; the class is not meant to be instantiated.
 */
package com.lamp.app.settings;

/**
 * App-wide flags. isDayStyle is the day/night style, read from prefs "theme" / "Theme" when the
 * main screen is created and set by the style screen.
 */
public final class GlobalData {
    public static boolean isDayStyle;

    private GlobalData() {
    }
}
