/*
 * Event holding a track, new and playing flags, the current index and the queue size, with a
 * Lombok constructor in field order.
 */
package app.music.event;

import app.alarm.model.MusicData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class TrackChangedEvent implements Event {public final MusicData track; public final boolean isNew, isPlaying; public final int currentIndex, queueSize;}
