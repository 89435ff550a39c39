/*
 * Immutable Lombok value AlarmEvent that carries a single long time value.
 */
package app.alarm.event;

import lombok.Value;

@Value
public class AlarmSnoozeTimerEvent implements AlarmEvent {
    long time;
}
