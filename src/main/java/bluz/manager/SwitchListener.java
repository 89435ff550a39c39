/*
 * A single callback that takes the switch state as an int code.
 */
package bluz.manager;

/**
 * Switch state (1 on, 0 off) from the status answer.
 */
public interface SwitchListener
{
    void onSwitchChanged(int state);
}
