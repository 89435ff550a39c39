package app.alarm.data;

import app.alarm.model.MusicData;

import java.util.Comparator;

/**
 * Mode 0 compares musicName, modes 1 and 2 compare artistName, and any other mode compares
 * fileParentPath. Null counts as "", so it sorts first.
 */
public class TrackComparator implements Comparator {
    public final PlaybackController owner;
    public final int mode;
    public final int compareStrings(String title, String title1) {
        return (title != null ? title : "").compareTo(title1 != null ? title1 : "");
    }

    public TrackComparator(PlaybackController owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public int compare(Object o, Object o1) {
        MusicData first = (MusicData) o;
        MusicData second = (MusicData) o1;
        String title0, title1;
        if (mode == 0) {
            title0 = first.musicName;
            title1 = second.musicName;
        } else if (mode == 1 || mode == 2) {
            title0 = first.artistName;
            title1 = second.artistName;
        } else {
            title0 = first.fileParentPath;
            title1 = second.fileParentPath;
        }
        return compareStrings(title0, title1);
    }
}
