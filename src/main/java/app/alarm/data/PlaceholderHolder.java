/*
 * Declares an empty public class with no fields or methods.
 */
package app.alarm.data;

public class PlaceholderHolder {}
