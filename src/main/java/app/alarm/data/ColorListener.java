package app.alarm.data;

/**
 * Receives the light state the lamp reports: mode code, color, then the cool white and warm yellow
 * levels.
 */
public interface ColorListener {
    void onLightState(int mode, int color, int light, int yellow);
}
