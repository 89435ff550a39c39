/*
 * A single shared, stateless instance maps a MusicData to its musicArtist value, and the private
 * constructor keeps INSTANCE the only one.
 */
package app.alarm.data;

import app.alarm.model.MusicData;

import java.util.function.Function;

/**
 * Raw Function returning a MusicData's author; any other argument type throws ClassCastException.
 */
public final class ArtistKeyFunction implements Function {
    private ArtistKeyFunction() { }

    public static final ArtistKeyFunction INSTANCE = new ArtistKeyFunction();

    @Override
    public final Object apply(Object o) {
        MusicData musicData = (MusicData) o;
        return musicData.musicArtist;
    }
}
