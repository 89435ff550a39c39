package app.alarm.data;

/**
 * Receives the light state the lamp reports: mode code, color, then the two level bytes.
 */
public interface ColorListener {
    void onLightState(int mode, int color, int value2, int value3);
}
