/*
 * An Event with no fields and no members of its own.
 */
package app.music.event;

public class EmptyEvent implements Event {}
