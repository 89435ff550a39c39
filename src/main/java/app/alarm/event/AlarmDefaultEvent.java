/*
 * AlarmEvent with no fields, adding nothing to the marker interface.
 */
package app.alarm.event;

public class AlarmDefaultEvent implements AlarmEvent {

}
