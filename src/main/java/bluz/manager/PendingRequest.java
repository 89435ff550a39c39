package bluz.manager;

/**
 * Marker interface with no methods. reset accepts one but ignores it.
 */
public interface PendingRequest
{
}
