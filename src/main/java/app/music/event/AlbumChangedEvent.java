/*
 * Event holding an album id; Lombok supplies the constructor, getters and equality.
 */
package app.music.event;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class AlbumChangedEvent implements Event { public final long albumId; }
