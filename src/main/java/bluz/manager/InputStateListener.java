/*
 * A single callback that carries the input state as an int code.
 */
package bluz.manager;

/**
 * Input state (1 plugged in, 2 not) from the status answer.
 */
public interface InputStateListener
{
    void onInputStateChanged(int state);
}
