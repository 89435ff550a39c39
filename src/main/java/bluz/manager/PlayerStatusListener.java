/*
 * Three independent callbacks: level arrives as a byte, value and state as ints.
 */
package bluz.manager;

/**
 * Player level, value and state (1 playing, 2 paused, 3 stopped) from the status answer.
 */
public interface PlayerStatusListener
{
    void onLevelChanged(byte level);

    void onValueChanged(int value);

    void onStateChanged(int state);
}
