/*
 * Marker interface with no methods, implemented by the event classes in this package.
 */
package app.music.event;

public interface Event {
}
