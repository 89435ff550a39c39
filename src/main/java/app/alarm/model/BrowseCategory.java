package app.alarm.model;

import java.util.stream.Stream;

/**
 * Список вариантов проигрывания музыки.
 */
public enum BrowseCategory {

    FILE(1), // папка с файлами
    ARTIST(2), // исполнитель
    ALBUM(3), // альбом
    SONGS(4), // песня
    ALARM(5); // мелодия

    public final int code;

    BrowseCategory(int code) {
        this.code = code;
    }

    /**
     * Throws NoSuchElementException for codes outside 1 to 5.
     */
    public static BrowseCategory fromCode(int code) {
        return Stream.of(BrowseCategory.values())
                .filter(track -> track.code == code)
                .findAny()
                .get();
    }
}
