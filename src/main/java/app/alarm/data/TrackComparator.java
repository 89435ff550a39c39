/*
 * Orders MusicData rows by one string field chosen by mode: 0 uses musicName, 1 or 2 use
 * artistName, and any other value uses fileParentPath. The controller sorts its track list with
 * mode 0 and its album, artist and folder summaries with modes 1, 2 and 3. Comparison uses
 * String.compareTo, so it is case-sensitive: "Zebra" sorts before "apple".
 */
package app.alarm.data;

import app.alarm.model.MusicData;

import java.util.Comparator;

public class TrackComparator implements Comparator {
    public final PlaybackController owner;
    public final int mode;
    /**
     * Null counts as "", so a null key sorts before any non-empty string.
     */
    public final int compareStrings(String key1, String key2) {
        return (key1 != null ? key1 : "").compareTo(key2 != null ? key2 : "");
    }

    public TrackComparator(PlaybackController owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public int compare(Object o1, Object o2) {
        MusicData first = (MusicData) o1;
        MusicData second = (MusicData) o2;
        String key1, key2;
        if (mode == 0) {
            key1 = first.musicName;
            key2 = second.musicName;
        } else if (mode == 1 || mode == 2) {
            key1 = first.artistName;
            key2 = second.artistName;
        } else {
            key1 = first.fileParentPath;
            key2 = second.fileParentPath;
        }
        return compareStrings(key1, key2);
    }
}
