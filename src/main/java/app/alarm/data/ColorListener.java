package app.alarm.data;

/**
 * Receives a changed color as an alpha value followed by three component values.
 */
public interface ColorListener {
    void onColorChanged(int alpha, int value, int value2, int value3);
}
