/*
 * Marker interface with no methods, implemented by each alarm event class shown.
 */
package app.alarm.event;

public interface AlarmEvent {
}
