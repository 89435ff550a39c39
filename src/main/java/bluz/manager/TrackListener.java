/*
 * Callbacks for a track index, track info with two ints, and track end.
 */
package bluz.manager;

public interface TrackListener
{
    void onTrackIndex(int paramInt);

    void onTrackInfo(int paramInt1, int paramInt2, TrackInfo paramTrackInfo);

    void onTrackEnd();
}
