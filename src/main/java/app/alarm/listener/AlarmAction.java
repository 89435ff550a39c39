/*
 * Callback with a single run method that takes no arguments and returns nothing.
 */
package app.alarm.listener;

public interface AlarmAction {
    void run();
}
