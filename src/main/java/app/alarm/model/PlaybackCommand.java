/*
 * Gives each playback command an integer code, and fromCode maps a code back to its constant.
 */
package app.alarm.model;

import java.util.stream.Stream;

/**
 * Коды команд для сервиса воспроизведения
 */
public enum PlaybackCommand {

    DEFAULT(-1),
    PLAY(0),
    PAUSE(1),
    PREV_TRACK(2),
    NEXT_TRACK(3),
    STOP(4);

    public final int code;

    PlaybackCommand(int code) {
        this.code = code;
    }

    /**
     * The codes are unique, so at most one constant matches. An unknown code leaves the stream
     * empty, and get() then throws NoSuchElementException.
     */
    public static PlaybackCommand fromCode(int code) {
        return Stream.of(PlaybackCommand.values())
                .filter(it -> it.code == code)
                .findAny()
                .get();
    }
}
