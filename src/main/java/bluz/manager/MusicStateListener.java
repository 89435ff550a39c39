/*
 * Two separate callbacks, so play state and loop mode are reported independently.
 */
package bluz.manager;

/**
 * Music play state (1 playing, 2 paused) and loop mode from the status answer.
 */
public interface MusicStateListener
{
    void onPlayStateChanged(int state);

    void onLoopModeChanged(byte loopMode);
}
