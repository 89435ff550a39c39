package app.music.listener;

import app.alarm.model.MusicData;

/**
 * Receives the current track, whether it is new, and whether it is playing.
 */
public interface TrackCallback {
    void onTrackChanged(MusicData musicData, boolean isNew, boolean isPlaying);

    void onReset();
}
