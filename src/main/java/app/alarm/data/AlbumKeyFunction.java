/*
 * Returns a MusicData's musicAlbum as a grouping key, through one shared stateless instance that
 * rebuildIndexes passes to groupingBy.
 */
package app.alarm.data;

import app.alarm.model.MusicData;

import java.util.function.Function;

public final class AlbumKeyFunction implements Function {
    public static final AlbumKeyFunction INSTANCE = new AlbumKeyFunction();

    @Override
    public final Object apply(Object obj) {
        return ((MusicData) obj).musicAlbum;
    }

    private AlbumKeyFunction() {}
}
