package app.alarm.data;

import app.alarm.model.MusicData;

import java.util.function.Function;

/**
 * Raw Function returning a MusicData's author; any other argument type throws ClassCastException.
 */
public final class FieldExtractor implements Function {
    private FieldExtractor() { }

    public static final FieldExtractor INSTANCE = new FieldExtractor();

    @Override
    public final Object apply(Object o) {
        MusicData musicData = (MusicData) o;
        return musicData.musicArtist;
    }
}
