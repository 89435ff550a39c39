/*
 * Names four screen modes as plain constants with no attached data.
 */
package app.alarm.model;

public enum ScreenMode {
    M1,
    M2,
    NIGHT_MODE,
    MAX_LIGHT
}
