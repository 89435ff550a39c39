package app.alarm.model;

/**
 * Режим воспроизведения треков
 */
public enum RepeatMode {

    /**
     * The ordinals equal the passed codes 0 to 3.
     */
    DEFAULT(0),
    LOOP_PLAYLIST(1),
    SHUFFLE(2),
    LOOP_SONG(3);

    // код режима не сохраняется
    RepeatMode(int code) {
    }
}
