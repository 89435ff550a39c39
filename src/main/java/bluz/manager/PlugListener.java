/*
 * One boolean callback per source, true when inserted, so each plug change arrives on its own.
 */
package bluz.manager;

/**
 * Card, USB host, line-in and USB plug changes from the status answer.
 */
public interface PlugListener
{
    void onCardChanged(boolean inserted);

    void onUhostChanged(boolean inserted);

    void onLineInChanged(boolean inserted);

    void onUsbChanged(boolean inserted);
}
