/*
 * Event holding a track with its position and duration; Lombok supplies the constructor, getters
 * and equality.
 */
package app.music.event;

import app.alarm.model.MusicData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PlaybackPositionChangedEvent implements Event { public final MusicData track; public final int position, duration; }
