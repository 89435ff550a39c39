package app.music.listener;

import app.alarm.model.MusicData;

/**
 * Receives the current track, whether it is playing, and whether it is new.
 */
public interface TrackCallback {
    void onTrackChanged(MusicData musicData, boolean isPlaying, boolean isNew);

    void onReset();
}
