/*
 * Holds the metadata for one music track and passes it between components as a Parcelable, with
 * static helpers for the album-art URI and for duration text. Reading from a Parcel is positional,
 * so writeToParcel and the private Parcel constructor must list the same fields in the same order
 * with matching types, and a new field has to go into both at the same place. Lombok's @Data adds
 * the accessors, equals, hashCode and toString.
 */
package app.alarm.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import lombok.Data;

/** Информация о музыке */
@Data
public class MusicData implements Parcelable {

    /**
     * Appends the album id to the media store's album-art base URI, so id 7 gives .../albumart/7.
     */
    public static Uri albumArtUri(long albumId)
    {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** Человекочитаемое время */
    public static String formatDuration(long duration) {
        // Milliseconds are cut down to whole seconds. Under an hour the result is mm:ss, so 125000
        // ms is 125 s, shown as 02:05. Locale.ROOT keeps the digits ASCII.
        int dDuration = (int) (duration / 1000);
        if (dDuration < 3600) {
            int minutes = dDuration / 60;
            int seconds = dDuration % 60;
            return String.format(Locale.ROOT,"%02d:%02d", minutes, seconds);
        } else {
            // From one hour up an hours field is added, so 3725000 ms is 3725 s, or 1 h 2 min 5 s,
            // shown as 01:02:05.
            int hours = dDuration / 3600;
            int minutes = (dDuration % 3600) / 60;
            int seconds = dDuration % 60;
            return String.format(Locale.ROOT,"%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    public String filePath;
    public long fileSize;
    public String musicAlbum;
    public String musicArtist;
    public long musicDuration;
    public long musicID;
    public String musicName;
    public String fileName;
    public String track;
    public String artistName;
    public int songCount;
    public String fileParentPath;
    public long albumID;

    public MusicData() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeString(musicAlbum);
        dest.writeString(musicArtist);
        dest.writeLong(musicDuration);
        dest.writeLong(musicID);
        dest.writeString(musicName);
        dest.writeString(fileName);
        dest.writeString(track);
        dest.writeString(artistName);
        dest.writeInt(songCount);
        dest.writeString(fileParentPath);
        dest.writeLong(albumID);
    }

    /**
     * Rebuilds instances through the private constructor that reads the Parcel.
     */
    public static final Creator<MusicData> CREATOR = new Creator() {
        @Override
        public MusicData createFromParcel(Parcel source) {
            return new MusicData(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new MusicData[size];
        }
    };

    private MusicData(Parcel in) {
        this.filePath = in.readString();
        this.fileSize = in.readLong();
        this.musicAlbum = in.readString();
        this.musicArtist = in.readString();
        this.musicDuration = in.readLong();
        this.musicID = in.readLong();
        this.musicName = in.readString();
        this.fileName = in.readString();
        this.track = in.readString();
        this.artistName = in.readString();
        this.songCount = in.readInt();
        this.fileParentPath = in.readString();
        this.albumID = in.readLong();
    }
}
