/*
 * Process-wide static fields that any screen reads and writes directly, with no locking and no
 * change notification, so a reader always sees whatever the last writer stored.
 */
package app.alarm.model;

/**
 * The lamp's current light, shared by the lamp screen, the light patterns, the alarm light screen
 * and the state the lamp reports back. Static only; there is one lamp.
 */
public final class LightState {

    /** ARGB color; BLACK means no RGB color, i.e. warm light or nothing set. */
    public static int color = ColorPalette.BLACK;
    /** Cool white channel, 0..255. */
    public static int light;
    /** Warm (yellow) channel, 0..255. */
    public static int yellow;
    /** Mode code: 0x50 normal, 0x53 rainbow, 0x5A candle, 0x61 jump, 0x51 disco. */
    public static int type = 0x50;
    /** Brightness, 0..1. */
    public static float level = 1f;
    /** Warmth on the wheel's slider, 0..255. */
    public static int index;
    public static boolean isWarm;
    public static boolean isOn;
    /** Effect speed and brightness, one byte each. */
    public static int speed;
    public static int brightness;
    /** Effect byte the lamp reports; non-zero while a device-side effect runs. */
    public static int effect;
    /** Mode byte the lamp reports. */
    public static int mode;
    public static boolean changed;
    /** Lamp speaker volume the device reports. */
    public static int volume;
    /** Alarm light switch state. */
    public static boolean enabled;

    /**
     * Private so the class is never instantiated; all access goes through the static fields.
     */
    private LightState() {
    }
}
