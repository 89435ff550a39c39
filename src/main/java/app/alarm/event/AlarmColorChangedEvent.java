/*
 * Immutable Lombok value event carrying color, yellow, white, brightness and mode levels.
 */
package app.alarm.event;

import lombok.Value;

@Value
public class AlarmColorChangedEvent implements AlarmEvent {
    int rgbColor;
    int yellowLevel;
    int whiteLevel;
    int brightness;
    int lightMode;
}
