/*
 * Loads audio tracks from MediaStore, together with a bundled default alarm sound, groups them by
 * artist, album and folder, and drives the playback service only by sending it action intents
 * through startService. It keeps shared browsing state: the current and previous mode, the repeat
 * mode, a shuffle order and a set of alarms ordered by next fire time. Every change to that alarm
 * set re-sends the soonest alarm. The controller registers with EventBus on construction and
 * forwards sticky alarm and player events, on the main thread, to whichever listeners are set.
 * loadTracks has to run before the getTracksBy* queries can find anything, because it is the call
 * that fills the grouping maps.
 */
package app.alarm.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.service.PlaybackService;

import app.alarm.listener.AlarmAction;
import app.alarm.listener.OnAlarmSelected;
import app.alarm.event.AlarmDefaultEvent;
import app.alarm.event.AlarmEvent;
import app.alarm.event.AlarmSnoozeTimerEvent;
import app.alarm.model.AlarmEntry;
import app.alarm.model.BrowseCategory;
import app.alarm.model.FragmentMessage;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.alarm.model.RepeatMode;
import app.music.event.AlbumChangedEvent;
import app.music.event.EmptyEvent;
import app.music.event.Event;
import app.music.event.TrackChangedEvent;
import app.music.listener.AlbumCallback;
import app.music.listener.TrackCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackController {
    /**
     * Holds the Context from the first getInstance call. The lint suppression covers keeping that
     * Context in a static field, and volatile lets getInstance's double-checked locking publish
     * the object safely.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile PlaybackController instance = null;
    public final Context context;
    public AlarmTimeListener snoozeListener;
    public AlarmAction alarmListener;
    public OnAlarmSelected repeatModeListener;
    public TrackCallback playerListener;
    public TrackSelectedListener volumeListener;
    public AlbumCallback albumListener;
    /**
     * Must be a PlaybackService when not null, since isConnected and isPlaying cast it to that
     * class.
     */
    public PlaybackHost service;

    public int folderTrackIndex = -1;
    public int albumTrackIndex = -1;
    public int artistTrackIndex = -1;
    public int songIndex = -1;
    public List<MusicData> tracks = new ArrayList<>();
    /**
     * rebuildIndexes replaces this map with the one built by groupingBy. getTracksByArtist scans
     * the entries with equals, so whether keys compare by identity does not matter for lookups.
     */
    public Map<String, List<MusicData>> songsByArtist = new IdentityHashMap<>();
    public Map<String, List<MusicData>> albumsByName = new IdentityHashMap<>();
    public Map<String, List<MusicData>> foldersByName = new IdentityHashMap<>();
    public List<MusicData> folderTracks = new ArrayList<>();
    public List<MusicData> artistTracks = new ArrayList<>();
    public List<MusicData> albumTracks = new ArrayList<>();
    public List<MusicData> artists = new ArrayList<>();
    public List<MusicData> albums = new ArrayList<>();
    public List<MusicData> folders = new ArrayList<>();
    public BrowseCategory currentMode = BrowseCategory.SONGS;
    /**
     * startAlarm saves currentMode here before switching to ALARM, and previousRepeatMode stays
     * null until the first alarm starts.
     */
    public BrowseCategory previousMode = currentMode;
    public RepeatMode repeatMode = RepeatMode.DEFAULT;
    public RepeatMode previousRepeatMode = null;
    /**
     * Ordered by next fire time, so first() is the soonest alarm; two entries with the same
     * soundId count as one element.
     */
    public SortedSet<AlarmEntry> alarms = new TreeSet<AlarmEntry>((a1, a2) -> {
        // Equal soundIds compare as 0, so the set will not hold a second entry for the same sound,
        // and add() keeps the old one. updateAlarm therefore removes by soundId before adding.
        if (a1.soundId == a2.soundId)
            return 0;
        long time1 = a1.computeNextAlarmTime();
        long time2 = a2.computeNextAlarmTime();
        // Ties on time fall back to soundId so that distinct alarms are never treated as equal.
        // For example, soundId 3 and soundId 5 both due at 7:00 order as 3 then 5.
        return time1 < time2 ? -1 : time1 == time2 ? Integer.compare(a1.soundId, a2.soundId) : 1;
    });

    public int playingAlbumIndex = -1;
    public int shuffledAlbumIndex = -1;
    public int openAlbumIndex = -1;
    public int playingArtistIndex = -1;
    public int shuffledArtistIndex = -1;
    public int openArtistIndex = -1;
    public int playingFolderIndex = -1;
    public int shuffledFolderIndex = -1;
    public int openFolderIndex = -1;
    /**
     * A permutation of indexes into tracks, built by shuffle; for example [2, 0, 1] for three
     * tracks.
     */
    public List<Integer> shuffleOrder = new ArrayList<>();

    /**
     * Builds a list-row MusicData for one artist group, with the name in both artistName and
     * musicName and songCount set to the group's size.
     */
    public static MusicData artistEntryToTrack(Map.Entry<String, Integer> a) {
        MusicData t = new MusicData();
        t.artistName = a.getKey();
        t.songCount = a.getValue();
        t.musicName = a.getKey();
        return t;
    }

    /**
     * Writes the album name into artistName and musicName, not musicAlbum. TrackComparator mode 1
     * reads artistName, so albums sort by their own name.
     */
    public static MusicData albumEntryToTrack(Map.Entry<String, Integer> a) {
        MusicData t = new MusicData();
        t.artistName = a.getKey();
        t.songCount = a.getValue();
        t.musicName = a.getKey();
        return t;
    }

    /**
     * Writes the folder name into fileParentPath, which is the field TrackComparator mode 3 sorts
     * on.
     */
    public static MusicData folderEntryToTrack(Map.Entry<String, Integer> a) {
        MusicData t = new MusicData();
        t.fileParentPath = a.getKey();
        t.songCount = a.getValue();
        t.musicName = a.getKey();
        return t;
    }

    /**
     * Each call advances the cursor by one row and ignores i, so it must be called once per row,
     * in order. It returns null when the file is missing or lasts 20 seconds or less; a 19,500 ms
     * clip gives null.
     */
    public static MusicData trackFromCursor(Cursor c, Integer i) {
        c.moveToNext();
        long mid = c.getLong((c.getColumnIndex(MediaStore.Audio.Media._ID)));
        String mt = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String ma = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String mal = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        long dur = c.getLong((c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
        long size = c.getLong((c.getColumnIndex(MediaStore.Audio.Media.SIZE)));
        String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
        long alid = c.getLong((c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
        File file = new File(path);
        // 20 seconds is 20,000 ms, and a track of exactly 20,000 ms is also rejected.
        if (file.exists() && dur > TimeUnit.SECONDS.toMillis(20)) {
            MusicData md = new MusicData();
            md.musicID = mid;
            md.musicName = mt;
            md.musicArtist = ma;
            md.musicAlbum = mal;
            md.fileSize = size;
            md.filePath = path;
            md.musicDuration = dur;
            // Keeps only the last directory name. For /storage/x/Music/Rock/a.mp3 the value is
            // "Rock", so same-named folders in different places fall into one folder group.
            int lastSlash = file.getParent().lastIndexOf("/");
            md.fileParentPath = file.getParent().substring(lastSlash + 1);
            md.albumID = alid;
            md.fileName = file.getName();
            String f = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TRACK));
            // A null TRACK leaves track null. A value such as "3/12" keeps only the part before
            // the slash.
            if (f != null) {
                if (f.contains("/")) {
                    f = f.split("/")[0];
                }
                int trackNumber = 0;
                try {
                    trackNumber = Integer.parseInt(f);
                } catch (NumberFormatException e) {
                    // not a number: keep 0
                }
                // A non-numeric value becomes 0, which gives "00". Padding to two digits makes "3"
                // become "03", so string sorting puts "03" before "10".
                md.track = String.format("%02d", trackNumber);
            }
            return md;
        } else {
            return null;
        }
    }

    /**
     * Sends one clear-queue intent, then the tracks in batches of at most 200, so no single Intent
     * carries the whole list. For 450 tracks the batches are 200, 200 and 50.
     */
    public void enqueue(List<MusicData> tracks) {
        context.startService(createServiceIntent("com.jalbebex.citilux.action.PLAYBACK_CLEAR_QUEUE"));
        for(int i = 0; i < tracks.size(); i += 200) {
            Intent enqueue = createServiceIntent("com.jalbebex.citilux.action.PLAYBACK_ADD_QUEUE");
            // Copied into a new ArrayList because subList is only a view and
            // putParcelableArrayListExtra requires an ArrayList.
            ArrayList<MusicData> tmp = new ArrayList<>(tracks.subList(i, Math.min(i + 200, tracks.size())));
            enqueue.putParcelableArrayListExtra("queue", tmp);
            context.startService(enqueue);
        }
    }

    /**
     * Groups tracks three ways, counts each group, turns the counts into sorted summary rows, and
     * posts a fragment message after each list is replaced. groupingBy throws NullPointerException
     * on a null key, so every track needs a non-null musicAlbum and fileParentPath.
     */
    public final void rebuildIndexes() {
        songsByArtist = (Map<String, List<MusicData>>) tracks.stream().collect(Collectors.groupingBy(ArtistKeyFunction.INSTANCE));
        albumsByName = (Map<String, List<MusicData>>) tracks.stream().collect(Collectors.groupingBy(AlbumKeyFunction.INSTANCE));
        foldersByName = (Map<String, List<MusicData>>) tracks.stream().collect(Collectors.groupingBy(FolderKeyFunction.INSTANCE));
        // Maps each group name to its track count; for example an artist with 4 tracks maps to 4.
        Map<String, Integer> artists = songsByArtist.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (a) -> a.getValue().size()));
        Map<String, Integer> albums = albumsByName.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (a) -> a.getValue().size()));
        Map<String, Integer> folders = foldersByName.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (a) -> a.getValue().size()));
        this.artists = (List<MusicData>) artists.entrySet().stream().map(PlaybackController::artistEntryToTrack).sorted(new TrackComparator(this, 2)).collect(Collectors.toList());
        // Posted only after the artists field has been reassigned, so a subscriber that reads it
        // sees the new list.
        EventBus.getDefault().post(FragmentMessage.MESSAGE_MUSIC_FRAGMENT_ARTIST);
        this.albums = (List<MusicData>) albums.entrySet().stream().map(PlaybackController::albumEntryToTrack).sorted(new TrackComparator(this, 1)).collect(Collectors.toList());
        EventBus.getDefault().post(FragmentMessage.MESSAGE_MUSIC_FRAGMENT_ALBUM);
        this.folders = (List<MusicData>) folders.entrySet().stream().map(PlaybackController::folderEntryToTrack).sorted(new TrackComparator(this, 3)).collect(Collectors.toList());
        EventBus.getDefault().post(FragmentMessage.MESSAGE_MUSIC_FRAGMENT_FILE);
    }

    /**
     * An event that arrives while the matching listener is null is dropped, not queued. Because
     * the subscription is sticky, the latest AlarmEvent is also delivered when the constructor
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAlarmEvent(AlarmEvent event) {
        if (event instanceof AlarmDefaultEvent) {
            if (alarmListener != null) {
                alarmListener.run();
            }
        } else if (event instanceof AlarmSnoozeTimerEvent) {
            if (snoozeListener != null) {
                snoozeListener.onAlarmTime(((AlarmSnoozeTimerEvent)event).getTime());
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(Event event) {
        if (event instanceof TrackChangedEvent) {
            if (playerListener != null) {
                TrackChangedEvent e = (TrackChangedEvent)event;
                playerListener.onTrackChanged(e.track, e.isPlaying, e.isNew);
            }
        } else if (event instanceof AlbumChangedEvent) {
            if (albumListener != null) {
                albumListener.onAlbumSelected(((AlbumChangedEvent)event).albumId);
            }
        } else if (event instanceof EmptyEvent) {
            if (playerListener != null) {
                playerListener.onReset();
            }
        }
    }

    /**
     * Runs only once while tracks is non-empty. The steps run in this order: add the default
     * track, add the MediaStore tracks, sort by name, post the list message, enqueue when a
     * service is set, shuffle, then rebuild the groupings.
     */
    public void loadTracks() {
        if (!tracks.isEmpty()) {
            //We already have tracks
            return;
        }
        //Add a track for the default alarm
        MusicData defaultTrack = new MusicData();
        defaultTrack.musicName = "Morning Sweet";
        defaultTrack.musicAlbum = "Default alarm";
        defaultTrack.musicArtist = "Default alarm";
        defaultTrack.fileName = "Morning Sweet";
        defaultTrack.track = "1";
        defaultTrack.artistName = "Default alarm";
        defaultTrack.fileParentPath = "Default alarm";
        Uri.Builder builder = new Uri.Builder();
        // Produces an android.resource URI built from the package name and the raw resource id,
        // which the default track then uses as its filePath.
        Uri uri = builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .path(String.valueOf(R.raw.morning_sweet))
                .build();
        // The default track is added directly and never passes through trackFromCursor, so the
        // 20-second filter does not apply to its 28,000 ms duration.
        defaultTrack.musicDuration = 28000;
        defaultTrack.filePath = uri.toString();
        tracks.add(defaultTrack);
        //Load all tracks from MediaStore
        List<MusicData> loaded = queryTracks(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        tracks.addAll(loaded);
        //Sort our tracks!
        Collections.sort(tracks, new TrackComparator(this, 0));
        System.gc();
        EventBus.getDefault().post(FragmentMessage.MESSAGE_MUSIC_FRAGMENT_LIST);
        if (service != null) {
            enqueue(tracks);
        }
        // Only the size of the list is used, so shuffleOrder indexes into the sorted tracks.
        shuffle(tracks);
        rebuildIndexes();
    }

    public void play(PlaybackCommand command) {
        Intent intent = createServiceIntent("com.jalbebex.citilux.action.PLAYBACK_PLAY");
        intent.putExtra("playback_mode", command.code);
        // Sends currentMode's code, so callers must set the mode before calling play.
        intent.putExtra("playlist_mode", currentMode.code);
        context.startService(intent);
    }

    /**
     * Enqueues only the track at index, marks it current, loops it and switches to ALARM mode. The
     * mode must change before play, because play sends currentMode's code as the playlist mode.
     */
    public void startAlarm(int index) {
        previousMode = currentMode;
        previousRepeatMode = repeatMode;
        // Keeps only i == index, so an index outside 0 to size-1 produces an empty list and an
        // empty queue.
        List<MusicData> selected = IntStream.range(0, tracks.size()).boxed().filter(i -> i == index).map((i) -> {
            try {
                return tracks.get(i);
            } catch (Exception e) {
                return tracks.get(0);
            }
        }).collect(Collectors.toList());
        enqueue(selected);
        setCurrentTrack(index);
        repeatMode = RepeatMode.LOOP_SONG;
        currentMode = BrowseCategory.ALARM;
        play(PlaybackCommand.DEFAULT);
    }

    public boolean isConnected() {
        // Connected only when a service is set and that PlaybackService has a non-null player.
        return service != null && ((PlaybackService)service).player != null;
    }

    /**
     * Registers with EventBus immediately, so each instance built here, including one built
     * outside getInstance, becomes a subscriber.
     */
    public PlaybackController(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Uses double-checked locking. The local copy saves a second volatile read on the fast path,
     * and any later call ignores its context argument.
     */
    public static PlaybackController getInstance(Context context) {
        PlaybackController localInstance = instance;
        if (localInstance == null) {
            synchronized (PlaybackController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PlaybackController(context);
                }
            }
        }
        return localInstance;
    }

    public void updateAlarm(AlarmEntry alarm) {
        // Removes by scanning for the same soundId rather than by tree lookup. A disabled alarm is
        // only removed, and an enabled one is re-added at its current next time.
        alarms.removeIf(a -> a.soundId == alarm.soundId);
        if (alarm.enabled) {
            alarms.add(alarm);
        }
        // Sends the soonest alarm after the change, which may now be a different entry.
        startNextAlarm();
    }

    public void setCurrentTrack(int index) {
        Intent intent = createServiceIntent("com.jalbebex.citilux.action.PLAYBACK_SET_CURRENT");
        intent.putExtra("track_id", index);
        context.startService(intent);
    }

    public void shuffle(List<MusicData> tracks) {
        // Rebuilds the whole permutation each time; for a list of size 0 it is empty.
        shuffleOrder = IntStream.range(0, tracks.size()).boxed().collect(Collectors.toList());
        Collections.shuffle(shuffleOrder);
    }

    public void snooze(long time) {
        Intent intent = createServiceIntent("com.jalbebex.citilux.action.ALARM_SNOOZE");
        // Time is passed through as milliseconds, under the key snooze_millis.
        intent.putExtra("snooze_millis", time);
        context.startService(intent);
    }

    public final void startNextAlarm() {
        // Nothing is sent when the set is empty or the soonest entry is disabled; otherwise the
        // first entry is sent in ALARM_START.
        if (!alarms.isEmpty() && alarms.first().enabled) {
            AlarmEntry a = alarms.first();
            Intent intent = createServiceIntent("com.jalbebex.citilux.action.ALARM_START");
            intent.putExtra("alarm", a);
            context.startService(intent);
        }
    }

    public Intent createServiceIntent(String action) {
        // An explicit intent to PlaybackService; every command from this class goes through it.
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(action);
        return intent;
    }

    public boolean isPlaying() {
        if (service != null) {
            return ((PlaybackService)service).isPlaying();
        }
        return false;
    }

    @Override
    public void finalize() throws Throwable {
        EventBus.getDefault().unregister(instance);
        service = null;
        instance = null;
        super.finalize();
    }

    /**
     * Returns an empty list when the query gives a null cursor. Rows rejected by trackFromCursor
     * are dropped, and the stream runs in order, matching the cursor's one-row-per-call movement.
     */
    public final List<MusicData> queryTracks(Uri uri) {
        List<MusicData> tracks = new ArrayList<>();
        String[] mProjection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM_ID,
        };
        Cursor c = context.getContentResolver().query(uri, mProjection, null, null, null);
        if (c == null) {
            return tracks;
        }
        tracks = IntStream.range(0, c.getCount()).boxed().map(i -> trackFromCursor(c, i)).filter(Objects::nonNull).collect(Collectors.toList());
        // Closed only after every row has been read.
        c.close();
        return tracks;
    }

    /**
     * clear() empties the list returned by the previous call before the field is replaced, so a
     * caller still holding that list sees it become empty. The album must not be null. Tracks sort
     * by padded track string, then by fileName.
     */
    public List<MusicData> getTracksByAlbum(String album) {
        albumTracks.clear();
        Comparator<MusicData> comparator = new Comparator<MusicData>() {
            @Override
            public int compare(MusicData musicFile, MusicData other) {
                int res = (musicFile.track != null ? musicFile.track : "")
                        .compareTo(other.track != null ? other.track : "");
                if (res == 0) {
                    res = (musicFile.fileName != null ? musicFile.fileName : "")
                            .compareTo(other.fileName != null ? other.fileName : "");
                }
                return res;
            }
        };
        albumTracks = albumsByName.entrySet().stream()
                .filter((k) -> album.equals(k.getKey()))
                .map(Map.Entry::getValue)
                .flatMap(List::stream)
                .sorted(comparator)
                .collect(Collectors.toList());
        return albumTracks;
    }

    /**
     * artist must not be null. Matching tracks are sorted by musicName, with null treated as "".
     */
    public List<MusicData> getTracksByArtist(String artist) {
        // As with albums, the previously returned list is emptied before the field is reassigned.
        artistTracks.clear();
        Comparator<MusicData> comparator = new Comparator<MusicData>() {
            @Override
            public int compare(MusicData musicFile, MusicData other) {
                return (musicFile.musicName != null ? musicFile.musicName : "")
                        .compareTo(other.musicName != null ? other.musicName : "");
            }
        };
        artistTracks = songsByArtist.entrySet().stream()
                .filter((k) -> artist.equals(k.getKey()))
                .map(Map.Entry::getValue)
                .flatMap(List::stream)
                .sorted(comparator)
                .collect(Collectors.toList());
        return artistTracks;
    }

    /**
     * Matches by the last directory name only, with the same track-then-fileName order and
     * clear-then-replace behavior as getTracksByAlbum. The folder argument must not be null.
     */
    public List<MusicData> getTracksByFolder(String folder) {
        folderTracks.clear();
        Comparator<MusicData> comparator = new Comparator<MusicData>() {
            @Override
            public int compare(MusicData musicFile, MusicData other) {
                int res = (musicFile.track != null ? musicFile.track : "")
                        .compareTo(other.track != null ? other.track : "");
                if (res == 0) {
                    res = (musicFile.fileName != null ? musicFile.fileName : "")
                            .compareTo(other.fileName != null ? other.fileName : "");
                }
                return res;
            }
        };
        folderTracks = foldersByName.entrySet().stream()
                .filter((k) -> folder.equals(k.getKey()))
                .map(Map.Entry::getValue)
                .flatMap(List::stream)
                .sorted(comparator)
                .collect(Collectors.toList());
        return folderTracks;
    }

    public void removeAlarm(AlarmEntry alarm) {
        // Removes any entry with the same soundId, then re-sends the soonest remaining alarm if
        // there is one.
        alarms.removeIf(a -> a.soundId == alarm.soundId);
        startNextAlarm();
    }

    public void setService(PlaybackHost service) {
        this.service = service;
    }

    public void setPlayerListener(TrackCallback playerListener) {
        this.playerListener = playerListener;
    }

    public void setAlbumListener(AlbumCallback albumListener) {
        this.albumListener = albumListener;
    }

    public void setSnoozeListener(AlarmTimeListener snoozeListener) {
        this.snoozeListener = snoozeListener;
    }

    /**
     * Has no methods; the code only checks it for null and casts it to PlaybackService.
     */
    public interface PlaybackHost {}

    public interface AlarmTimeListener {
        void onAlarmTime(long time);
    }

    public interface TrackSelectedListener {
        void onTrackSelected(int volume);
    }
}
