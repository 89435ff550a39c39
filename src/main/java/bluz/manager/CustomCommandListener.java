/*
 * Marker type with no methods; the manager casts it to MainActivity.CommandListener.
 */
package bluz.manager;

public interface CustomCommandListener
{
}
