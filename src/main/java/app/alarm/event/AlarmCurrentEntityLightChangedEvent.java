/*
 * Immutable Lombok value event with color, white, yellow, mode, cct and brt values.
 */
package app.alarm.event;

import lombok.Value;

@Value
public class AlarmCurrentEntityLightChangedEvent implements AlarmEvent {
    int rgbColor;
    int whiteLevel;
    int yellowLevel;
    int lightMode;
    int cct;
    int brt;
}
