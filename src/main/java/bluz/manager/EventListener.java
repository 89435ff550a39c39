/*
 * A single callback that receives the event code as a byte.
 */
package bluz.manager;

/**
 * A changed event code from the status answer.
 */
public interface EventListener
{
    void onEvent(byte eventCode);
}
