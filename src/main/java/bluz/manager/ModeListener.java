/*
 * Receives mode codes; onMode does nothing by default, so implementers may skip it.
 */
package bluz.manager;

public interface ModeListener
{
    default void onMode(int mode) {
    }
}
