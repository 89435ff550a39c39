package bluz.manager;

/**
 * Marker for the track details passed to TrackListener.
 */
public interface TrackInfo
{
}
