package bluz.manager;

/**
 * Marker interface with no methods of its own. reset accepts one but ignores it; setPendingRequest
 * also makes it the manager's modeListener.
 */
public interface PendingRequest extends ModeListener
{
}
