/*
 * Checks the playback rules behind the music screen by calling PlaybackController directly rather
 * than through the views. It covers track filtering from a MediaStore cursor, grouping into
 * artists, albums and folders, next and previous stepping under each repeat mode, player release,
 * end-of-track handling and shuffle order. setUp launches the activity without a lamp and takes
 * the controller singleton, so every test starts from the same four-track library. The play helper
 * repeats the calls a song-list tap makes, applies further commands one at a time, and returns the
 * title the shared service settles on.
 */
package com.jalbebex.citilux.feature.music;

import static com.jalbebex.citilux.feature.music.MusicSetup.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.service.PlaybackService;
import com.h6ah4i.android.media.IBasicMediaPlayer;

import app.alarm.data.PlaybackController;
import app.music.list.SongListAdapter;
import app.alarm.model.BrowseCategory;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.alarm.model.RepeatMode;

@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest {

    /**
     * The controller tied to the launched activity. Tests assign its fields directly (tracks,
     * repeatMode, currentMode) and then call its methods to act on them.
     */
    private PlaybackController music;

    @Before
    public void setUp() throws Exception {
        music = PlaybackController.getInstance(MusicSetup.launch(false));
    }

    @After
    public void tearDown() {
        MusicSetup.finish(null);
    }

    /**
     * Builds a bare MusicData in which fileName repeats the title. number may be null, as in the
     * grouping test.
     */
    private static MusicData track(String name, String artist, String album, String folder, String number) {
        MusicData t = new MusicData();
        t.musicName = name;
        t.musicArtist = artist;
        t.musicAlbum = album;
        t.fileParentPath = folder;
        t.track = number;
        t.fileName = name;
        return t;
    }

    private List<String> names(List<MusicData> list) {
        return list.stream().map(m -> m.musicName).collect(Collectors.toList());
    }

    /** Starts the queue at index as a song list tap does, then steps with the commands given. */
    private String play(List<MusicData> queue, int index, RepeatMode mode, PlaybackCommand... steps) {
        // The mode is set before enqueue and setCurrentTrack, so the track at index starts under
        // that mode.
        music.repeatMode = mode;
        music.enqueue(queue);
        music.setCurrentTrack(index);
        music.play(PlaybackCommand.DEFAULT);
        // Every browse list copies the mode right after play, before the service handles it.
        music.previousMode = music.currentMode;
        waitFor(MusicSetup.service::isPlaying, 2000);
        // MusicSetup.deliver runs after each command, so the steps are handled one at a time and
        // in order.
        for (PlaybackCommand step : steps) {
            music.play(step);
            MusicSetup.deliver();
        }
        // The wait's result is ignored: if playback has not resumed within two seconds, the title
        // of the current track is still returned.
        waitFor(MusicSetup.service::isPlaying, 2000);
        return MusicSetup.service.currentTrack().musicName;
    }

    @Test
    public void aTrackMustExistAndLastLongerThanTwentySeconds() throws Exception {
        File folder = new File(MusicSetup.root, "Rock");
        // Of the three rows, 20000 ms is rejected and 20001 ms is kept, so a track must last
        // strictly longer than 20 s. The third row names a file that is not expected to exist
        // under MusicSetup.root.
        MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM,
                Media.DURATION, Media.SIZE, Media.DATA, Media.ALBUM_ID, Media.TRACK});
        cursor.addRow(new Object[]{1, "Alpha", "Ann", "First", 20000, 1, new File(folder, "Alpha.mp3").getPath(), 1, "1"});
        cursor.addRow(new Object[]{2, "Alpha", "Ann", "First", 20001, 1, new File(folder, "Alpha.mp3").getPath(), 1, "3/12"});
        cursor.addRow(new Object[]{3, "Gone", "Ann", "First", 60000, 1, new File(folder, "Gone.mp3").getPath(), 1, "1"});
        // trackFromCursor reads the row at the given position and returns null when that row is
        // rejected.
        assertNull(PlaybackController.trackFromCursor(cursor, 0));
        MusicData kept = PlaybackController.trackFromCursor(cursor, 1);
        // The kept track's folder becomes its last path segment, Rock. Its track number "3/12"
        // becomes "03": the part before the slash, padded to two digits.
        assertEquals("Rock", kept.fileParentPath);
        assertEquals("03", kept.track);
        assertNull(PlaybackController.trackFromCursor(cursor, 2));
        cursor.close();
    }

    @Test
    public void tracksAreGroupedByArtistAlbumAndLastFolderNameWithTheirCounts() {
        // The track numbers "02", "10", "01" and null, not the titles, decide the order of tracks
        // inside an album or folder.
        music.tracks = new ArrayList<>(List.of(
                track("b", "Ann", "First", "Rock", "02"), track("a", "Ann", "First", "Rock", "10"),
                track("c", "Bob", "First", "Rock", "01"), track("d", "Bob", "Second", "Jazz", null)));
        music.rebuildIndexes();
        // Songs are counted per group: Ann 2 and Bob 2; album First 3 and album Second 1. Folders
        // come sorted by name, Jazz before Rock.
        assertEquals(List.of("Ann", "Bob"), music.artists.stream().map(a -> a.artistName).collect(Collectors.toList()));
        assertEquals(List.of(2, 2), music.artists.stream().map(a -> a.songCount).collect(Collectors.toList()));
        assertEquals(List.of(3, 1), music.albums.stream().map(a -> a.songCount).collect(Collectors.toList()));
        assertEquals(List.of("Jazz", "Rock"), music.folders.stream().map(a -> a.fileParentPath).collect(Collectors.toList()));
        // Folder Rock and album First both order by track number: c (01), b (02), a (10). Artist
        // Ann lists its songs by title, a before b.
        assertEquals(List.of("c", "b", "a"), names(music.getTracksByFolder("Rock")));
        assertEquals(List.of("c", "b", "a"), names(music.getTracksByAlbum("First")));
        assertEquals(List.of("a", "b"), names(music.getTracksByArtist("Ann")));
    }

    @Test
    public void aSongWithAnEmptyTitleIsListedUnderNoLetter() {
        // The empty-titled track is added to the loaded library before the songs tab builds its
        // adapter.
        music.tracks.add(track("", "Ann", "First", "Rock", "04"));
        MainActivity activity = MusicSetup.controller.get();
        activity.findViewById(R.id.bluemusic_textview).performClick();
        MusicSetup.idle();
        activity.musicFragment.tabViewSongs.performClick();
        MusicSetup.idle();
        SongListAdapter songs = activity.musicFragment.musicListFragment.songAdapter;
        // Five rows are shown, but the sections are only the initials A, B, C and M of the four
        // named tracks. The empty title adds no letter.
        assertEquals(5, songs.getCount());
        assertArrayEquals(new String[]{"A", "B", "C", "M"}, songs.getSections());
    }

    @Test
    public void nextAndPreviousWrapAtTheQueuesEndsAndLoopSongStays() {
        List<MusicData> all = music.tracks;
        // With LOOP_PLAYLIST, next from the last track wraps to Alpha. With DEFAULT, previous from
        // the first track wraps to Morning Sweet and next from Bravo gives Charlie. With
        // LOOP_SONG, next then previous from Bravo ends on Bravo.
        assertEquals("Alpha", play(all, 3, RepeatMode.LOOP_PLAYLIST, PlaybackCommand.NEXT_TRACK));
        assertEquals("Morning Sweet", play(all, 0, RepeatMode.DEFAULT, PlaybackCommand.PREV_TRACK));
        assertEquals("Charlie", play(all, 1, RepeatMode.DEFAULT, PlaybackCommand.NEXT_TRACK));
        assertEquals("Bravo", play(all, 1, RepeatMode.LOOP_SONG, PlaybackCommand.NEXT_TRACK, PlaybackCommand.PREV_TRACK));
    }

    @Test
    public void playWithNoPlayerYetOrAfterANewQueueStartsTheChosenTrack() {
        music.enqueue(music.tracks);
        music.setCurrentTrack(2);
        // PLAY with no track playing yet starts index 2 of the queue, Charlie.
        music.play(PlaybackCommand.PLAY);
        assertTrue(waitFor(() -> MusicSetup.service.isPlaying() && "Charlie".equals(MusicSetup.service.currentTrack().musicName), 2000));

        music.play(PlaybackCommand.PAUSE);
        // After the pause, enqueuing the Rock folder and sending PLAY starts Alpha from that new
        // queue instead of resuming the paused Charlie.
        music.enqueue(music.getTracksByFolder("Rock"));
        music.play(PlaybackCommand.PLAY);
        assertTrue(waitFor(() -> MusicSetup.service.isPlaying() && "Alpha".equals(MusicSetup.service.currentTrack().musicName), 2000));
    }

    @Test
    public void aPlayerIsLetGoOnASkipWhilePausedAndWhenTheServiceEnds() {
        play(music.tracks, 1, RepeatMode.DEFAULT);
        PlaybackService service = MusicSetup.service;
        // Keeps the paused player so its framework state can be checked after the skip.
        IBasicMediaPlayer paused = service.player;
        music.play(PlaybackCommand.PAUSE);
        music.play(PlaybackCommand.NEXT_TRACK);
        assertTrue(waitFor(() -> service.isPlaying() && "Charlie".equals(service.currentTrack().musicName), 2000));
        // Skipping while paused must release the old player, so its framework player reaches END,
        // and Charlie plays on a different player.
        assertEquals(ShadowMediaPlayer.State.END, state(paused));

        IBasicMediaPlayer playing = service.player;
        // onDestroy must release the playing player and remove the pending progress updater from
        // progressHandler.
        service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, state(playing));
        assertFalse(service.progressHandler.hasCallbacks(service.progressUpdater));
    }

    /** The state of the framework player behind the app's player. */
    private static ShadowMediaPlayer.State state(IBasicMediaPlayer player) {
        // Reads the wrapper's private field named player by reflection and casts it to the
        // framework MediaPlayer, whose state the shadow reports.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player")).getState();
    }

    @Test
    public void aFinishedTrackStopsAtTheEndInDefaultModeAndWrapsInLoopPlaylist() {
        play(music.tracks, 3, RepeatMode.DEFAULT);
        // Runs the main looper 61 seconds ahead, past the end of the last queued track, then
        // delivers and idles so the completion is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        MusicSetup.deliver();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning Sweet", MusicSetup.service.currentTrack().musicName);
        // In DEFAULT mode the last track stays current and stops instead of wrapping to the start.
        assertTrue(!MusicSetup.service.isPlaying());

        play(music.tracks, 3, RepeatMode.LOOP_PLAYLIST);
        // In LOOP_PLAYLIST the same end of queue wraps to Alpha, which keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(waitFor(() -> MusicSetup.service.isPlaying() && "Alpha".equals(MusicSetup.service.currentTrack().musicName), 2000));
    }

    @Test
    public void shuffleVisitsEveryTrackOfAFolderQueueOnceARound() {
        // A folder queue is shorter than the library: the order must be rebuilt for it.
        List<MusicData> rock = music.getTracksByFolder("Rock");
        // FILE is set before play, so the previousMode that play copies from currentMode marks
        // this as a folder queue.
        music.currentMode = BrowseCategory.FILE;
        Set<String> heard = new HashSet<>();
        heard.add(play(rock, 0, RepeatMode.SHUFFLE));
        // After the first play the shuffle order holds two entries, the Rock folder's size rather
        // than the library's four.
        assertEquals(2, music.shuffleOrder.size());
        // Each play re-enqueues the folder and starts at index 0, so a single NEXT_TRACK under
        // SHUFFLE reaches the other track and both are heard.
        heard.add(play(rock, 0, RepeatMode.SHUFFLE, PlaybackCommand.NEXT_TRACK));
        assertEquals(Set.of("Alpha", "Bravo"), heard);
        // Two steps from index 0 come back to Alpha after one full round. The order then holds 0
        // and 1, each exactly once.
        assertEquals(play(rock, 0, RepeatMode.SHUFFLE, PlaybackCommand.NEXT_TRACK, PlaybackCommand.NEXT_TRACK), "Alpha");
        assertEquals(Set.of(0, 1), new HashSet<>(music.shuffleOrder));
    }
}
