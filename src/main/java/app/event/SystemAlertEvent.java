/*
 * Immutable Lombok value class carrying one message string, implementing no interface.
 */
package app.event;

import lombok.Value;

@Value
public class SystemAlertEvent {
    String message;
}
