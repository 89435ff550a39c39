/*
 * Lists five setting kinds: night mode, maximum brightness, two memory modes and on/off.
 */
package app.alarm.data;

public enum SettingType {
    NIGHT_MODE,
    MAX_BRIGHTNESS,
    MEMORY1_MODE,
    MEMORY2_MODE,
    ON_OFF
}
