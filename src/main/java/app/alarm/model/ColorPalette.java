/*
 * Two opaque colour ints; NIGHT_BLUE is black with blue set to 5.
 */
package app.alarm.model;

import android.graphics.Color;

public final class ColorPalette {

    public static final int BLACK = Color.rgb(0, 0, 0);
    public static final int NIGHT_BLUE = Color.rgb(0, 0, 5);
}
