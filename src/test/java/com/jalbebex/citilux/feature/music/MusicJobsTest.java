/*
 * Drives the music screen end to end under Robolectric, through real views, broadcasts,
 * notification views and the lock screen. Each test launches MainActivity through MusicSetup and
 * opens the music tab. It then acts on list rows, tab labels, buttons, seek bars and broadcasts,
 * and polls the shared MusicSetup.service until the playback service reaches the expected track or
 * play state. The helpers openMusicTab, tap, back and highlighted wrap the repeated steps.
 * tearDown calls MusicSetup.finish after every test so one test's activity and service do not
 * carry into the next. The library assertions rely on the same four tracks in every test: Alpha,
 * Bravo, Charlie and Morning Sweet.
 */
package com.jalbebex.citilux.feature.music;

import static com.jalbebex.citilux.feature.music.MusicSetup.idle;
import static com.jalbebex.citilux.feature.music.MusicSetup.launch;
import static com.jalbebex.citilux.feature.music.MusicSetup.service;
import static com.jalbebex.citilux.feature.music.MusicSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.LinearLayout;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.music.controls.FreqSliderItem;
import com.jalbebex.citilux.feature.LockScreenActivity;
import com.jalbebex.citilux.receiver.BluetoothBoxControl;
import com.jalbebex.citilux.receiver.ControlReceiver;

import app.alarm.data.PlaybackController;
import app.alarm.model.MusicData;
import app.alarm.model.RepeatMode;

@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {

    /**
     * Runs after every test, including failed ones, so the activity and service held through
     * MusicSetup's static members are ended before the next test launches its own.
     */
    @After
    public void tearDown() {
        MusicSetup.finish(null);
    }

    /**
     * Maps the entries to their titles and keeps their order, so a whole sorted list can be
     * compared with one assertEquals and any change in ordering fails the test.
     */
    private static List<String> names(List<MusicData> list) {
        return list.stream().map(m -> m.musicName).collect(Collectors.toList());
    }

    /**
     * Clicks the music tab label, then idle() runs the main-thread work the click queued, so the
     * fragment read from the activity has had that work applied before tests touch its views.
     */
    private static MusicFragment openMusicTab(MainActivity activity) {
        activity.findViewById(R.id.bluemusic_textview).performClick();
        idle();
        return activity.musicFragment;
    }

    @Test
    public void libraryLoadsAtStartAndIsListedBySongArtistAlbumAndFolder() throws Exception {
        // The flag passed to launch decides whether a lamp is linked: false here, and the volume
        // tests show that false means no lamp. The lists below are already filled right after
        // launch, before the music tab is opened.
        MainActivity activity = launch(false);
        PlaybackController music = PlaybackController.getInstance(activity);
        // Tracks are listed by title. Artists, albums and folders are each listed by name, and the
        // default alarm sound forms its own artist, album and folder entry.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Morning Sweet"), names(music.tracks));
        assertEquals(List.of("Ann", "Bob", "Default alarm"), names(music.artists));
        assertEquals(List.of("Default alarm", "First", "Second"), names(music.albums));
        assertEquals(List.of("Default alarm", "Jazz", "Rock"), names(music.folders));
        MusicFragment fragment = openMusicTab(activity);
        fragment.tabViewSongs.performClick();
        idle();
        // The songs tab is the fourth pager page, index 3, in the order file, artists, albums,
        // songs that the next test walks through.
        assertEquals(3, fragment.viewPager.getCurrentItem());
        ListView songs = fragment.musicListFragment.musicListView;
        // Every track in the library shows as one row, so the adapter count equals the four tracks
        // listed above.
        assertEquals(4, songs.getAdapter().getCount());
        assertTrue(AppHarness.texts(songs).contains("Charlie"));
    }

    /**
     * Sends a back key-down straight to the activity and returns whether it consumed it. The
     * following test uses this to check that open panels and sub-lists close one at a time.
     */
    private static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps a row and waits until the service plays the track named. */
    private static void tap(ListView list, int position, String playing) {
        // A null view and an id equal to the position stand in for a row tap. waitFor then polls
        // for up to three seconds because the service starts the track asynchronously, and the
        // expected title is used as the failure message.
        list.performItemClick(null, position, position);
        assertTrue(playing, waitFor(() -> service.isPlaying() && playing.equals(service.currentTrack().musicName), 3000));
    }

    /**
     * Builds a fresh row from the adapter instead of reading an on-screen child, so rows that are
     * not laid out can be checked too. A row counts as highlighted when its name text uses the
     * actionsheet_blue colour.
     */
    private static boolean highlighted(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        int colour = ((TextView) row.findViewById(R.id.music_list_item_name)).getCurrentTextColor();
        return colour == ContextCompat.getColor(list.getContext(), R.color.actionsheet_blue);
    }

    @Test
    public void musicTabHostsTheFourListsAndBackClosesWhatIsOpenBeforeLeaving() throws Exception {
        MainActivity activity = launch(false);
        MusicFragment fragment = openMusicTab(activity);
        // The order matters: index i must be the pager page of tabs[i], so the file tab is page 0
        // and the songs tab is page 3.
        TextView[] tabs = {fragment.tabViewFile, fragment.tabViewArtists, fragment.tabViewAlbums, fragment.tabViewSongs};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            idle();
            assertEquals(i, fragment.viewPager.getCurrentItem());
            assertTrue(tabs[i].isSelected());
        }
        fragment.tabViewFile.performClick();
        idle();
        // Clicking a folder row leaves the folder list's root level, which the next assertion
        // checks.
        fragment.fileFragment.listView.performItemClick(null, 2, 2);
        assertFalse(fragment.fileFragment.atRoot);
        activity.findViewById(R.id.music_eq).performClick();
        assertEquals(View.VISIBLE, fragment.equalizerContainer.getVisibility());
        // Back is consumed twice and closes the innermost thing first: first it hides the
        // equaliser panel, then it returns the folder list to its root.
        assertTrue(back(activity));
        assertEquals(View.GONE, fragment.equalizerContainer.getVisibility());
        assertTrue(back(activity));
        assertTrue(fragment.fileFragment.atRoot);
        // With the equaliser closed and the folders at their root, returnToTabMenu finds nothing
        // more to close and returns false.
        assertFalse(fragment.returnToTabMenu());

        // Away and back: the kept song list is shown again and still plays.
        activity.findViewById(R.id.alarms_textview).performClick();
        idle();
        // Opens the tab again after visiting the alarms screen. The songs list kept from before
        // must be shown and must still start playback when a row is tapped.
        fragment = openMusicTab(activity);
        fragment.tabViewSongs.performClick();
        idle();
        assertTrue(fragment.musicListFragment.musicListView.isShown());
        tap(fragment.musicListFragment.musicListView, 1, "Bravo");
    }

    @Test
    public void eachListOpensItsSongsPlaysTheTappedOneAndHighlightsIt() throws Exception {
        MainActivity activity = launch(false);
        MusicFragment fragment = openMusicTab(activity);
        ListView songs = fragment.musicListFragment.musicListView;
        // Playing from the full song list queues the whole four-track library and highlights only
        // the tapped row.
        tap(songs, 2, "Charlie");
        assertTrue(highlighted(songs, 2));
        assertFalse(highlighted(songs, 1));
        assertEquals(4, service.queue.size());

        ListView folders = fragment.fileFragment.listView;
        // Row 1 opens a folder holding Charlie alone. Playing from it replaces the queue with that
        // folder's single track, and the song list loses its highlight, so only the list that
        // started playback marks a row.
        folders.performItemClick(null, 1, 1);
        tap(folders, 0, "Charlie");
        assertEquals(1, service.queue.size());
        assertTrue(highlighted(folders, 0));
        assertFalse(highlighted(songs, 2));

        fragment.tabViewArtists.performClick();
        ListView artists = fragment.artistFragment.listView;
        // Opens the first artist and plays its second song, Bravo. Back then returns the artist
        // list to its root level.
        artists.performItemClick(null, 0, 0);
        tap(artists, 1, "Bravo");
        assertTrue(highlighted(artists, 1));
        assertTrue(back(activity));
        assertTrue(fragment.artistFragment.atRoot);

        fragment.tabViewAlbums.performClick();
        ListView albums = fragment.albumFragment.listView;
        albums.performItemClick(null, 1, 1);
        tap(albums, 0, "Alpha");
        assertTrue(highlighted(albums, 0));
        assertTrue(back(activity));
        assertTrue(fragment.albumFragment.showingSongs);
    }

    @Test
    public void transportPlaysPausesStepsCyclesTheRepeatModesAndSeeks() throws Exception {
        MainActivity activity = launch(false);
        MusicFragment fragment = openMusicTab(activity);
        tap(fragment.musicListFragment.musicListView, 0, "Alpha");
        // A press while playing pauses. The icon check compares the resource id the drawable was
        // created from with the grey play image.
        fragment.playButton.performClick();
        assertTrue(waitFor(() -> !service.isPlaying(), 2000));
        assertEquals(R.drawable.music_play_grey, shadowOf(fragment.playButton.getDrawable()).getCreatedFromResId());
        fragment.playButton.performClick();
        assertTrue(waitFor(service::isPlaying, 2000));
        // A resume is no new track: the icon follows the playing flag, not the new-track one.
        assertEquals(R.drawable.music_stop_grey, shadowOf(fragment.playButton.getDrawable()).getCreatedFromResId());
        // Forward and rewind step through the queue in list order, Alpha to Bravo and back, and
        // playback continues after each step.
        fragment.forwardButton.performClick();
        assertTrue(waitFor(() -> service.isPlaying() && "Bravo".equals(service.currentTrack().musicName), 2000));
        fragment.rewindButton.performClick();
        assertTrue(waitFor(() -> service.isPlaying() && "Alpha".equals(service.currentTrack().musicName), 2000));

        PlaybackController music = fragment.playbackController;
        // Each press of the loop button advances repeatMode one step in a cycle: DEFAULT, then
        // LOOP_PLAYLIST, SHUFFLE, LOOP_SONG and back to DEFAULT, which the expected array lists in
        // that order.
        for (RepeatMode mode : new RepeatMode[]{RepeatMode.LOOP_PLAYLIST, RepeatMode.SHUFFLE, RepeatMode.LOOP_SONG, RepeatMode.DEFAULT}) {
            fragment.loopButton.performClick();
            assertEquals(mode, music.repeatMode);
        }

        // Waits until the total-time label reads 01:00, a 60-second track, so the seek below has a
        // known duration to work from.
        assertTrue(waitFor(() -> "01:00".contentEquals(fragment.totalPlaytimeView.getText()), 3000));
        View bar = fragment.seekBar;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at half the bar's width seeks to half the duration, which is 30000 ms
        // of 60000 ms. Playback keeps running, so up to 1.5 s of drift is allowed, and the
        // current-time label must then read 00:3x.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 5, 0));
        assertTrue(waitFor(() -> Math.abs(service.player.getCurrentPosition() - 30000) < 1500, 2000));
        assertTrue(waitFor(() -> fragment.currentPlaytimeView.getText().toString().startsWith("00:3"), 2000));
    }

    @Test
    public void movingAnEqualiserBandSetsThatBandAndTellsTheService() throws Exception {
        MainActivity activity = launch(false);
        MusicFragment fragment = openMusicTab(activity);
        activity.findViewById(R.id.music_eq).performClick();
        idle();
        // Adapter position 1 is the second equaliser band, which is labelled 240 Hz.
        FreqSliderItem.ViewHolder row = (FreqSliderItem.ViewHolder) fragment.equalizerListView.findViewHolderForAdapterPosition(1);
        assertEquals("240 Hz", row.bandLabel.getText().toString());
        // Slider progress 2000 becomes band level 500 on the equalizer, while the service's
        // eqBands stores the raw progress 2000. The service side is polled because it is updated
        // asynchronously.
        row.freqSlider.setProgress(2000);
        assertEquals(500, fragment.equalizer.getBandLevel((short) 1));
        assertTrue(waitFor(() -> service.eqBands[1] == 2000, 2000));

        // a drag of the thumb ends when the finger lifts
        SeekBar bar = row.freqSlider;
        // The events start at the thumb's centre so that the down event grabs the thumb. A
        // 60-pixel move to the right raises the progress above 2000, and the up event must clear
        // the pressed state.
        float x = bar.getThumb().getBounds().centerX(), y = bar.getThumb().getBounds().centerY();
        long now = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], x + step[1], y, 0));
        }
        assertTrue(bar.getProgress() > 2000);
        assertFalse(bar.isPressed());
    }

    @Test
    public void volumePopupSetsThePhonesMediaVolumeAndTheLampSpeakers() throws Exception {
        MainActivity activity = launch(true);
        MusicFragment fragment = openMusicTab(activity);
        activity.findViewById(R.id.music_volume).performClick();
        idle();
        // The popup's children are reached by index from the media bar's parent: child 3 is the
        // lamp volume bar and child 2 is the label that shows its value.
        LinearLayout popup = (LinearLayout) fragment.mediaVolumeBar.getParent();
        fragment.mediaVolumeBar.setProgress(5);
        AudioManager audio = (AudioManager) activity.getSystemService(Application.AUDIO_SERVICE);
        // The media bar writes straight to the phone's STREAM_MUSIC volume, so progress 5 reads
        // back as volume 5.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) popup.getChildAt(3)).setProgress(20);
        // The lamp receives the volume asynchronously, so the test polls AppHarness.lamp.volume
        // before checking that the label shows the new value.
        assertTrue(waitFor(() -> AppHarness.lamp.volume == 20, 3000));
        assertTrue(((TextView) popup.getChildAt(2)).getText().toString().contains("20"));
    }

    @Test
    public void lampVolumeWithoutALampSaysSo() throws Exception {
        MainActivity activity = launch(false);
        MusicFragment fragment = openMusicTab(activity);
        activity.findViewById(R.id.music_volume).performClick();
        idle();
        ((SeekBar) ((LinearLayout) fragment.mediaVolumeBar.getParent()).getChildAt(3)).setProgress(20);
        // With no lamp linked, moving the lamp bar raises the no_link_error toast.
        assertEquals(activity.getString(R.string.no_link_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsAct() throws Exception {
        MainActivity activity = launch(true);
        MusicFragment fragment = openMusicTab(activity);
        tap(fragment.musicListFragment.musicListView, 0, "Alpha");
        // The service's last foreground notification carries the big RemoteViews. Applying it
        // inflates real views, so their buttons can be clicked and their texts read.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View big = notification.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Alpha", ((TextView) big.findViewById(R.id.notification_title)).getText().toString());
        big.findViewById(R.id.notification_next_button).performClick();
        assertTrue(waitFor(() -> "Bravo".equals(service.currentTrack().musicName) && service.isPlaying(), 2000));
        // Applies the big view again from the latest notification, so the clicks that follow act
        // on the view posted after the track changed.
        big = shadowOf(service).getLastForegroundNotification().bigContentView.apply(RuntimeEnvironment.getApplication(), null);
        big.findViewById(R.id.notification_playpause_button).performClick();
        assertTrue(waitFor(() -> !service.isPlaying(), 2000));
        big.findViewById(R.id.pop_mode2).performClick(); // the lamp at max
        // The lamp's light state must equal a value packed from three bytes. It is polled because
        // the command reaches the lamp asynchronously.
        assertTrue(waitFor(() -> AppHarness.lamp.lightState == (0x80 << 16 | 0x7F << 8 | 0x50), 3000));
        // Exit ends the process (System.exit), so only where its button goes is checked.
        int tag = Class.forName("com.android.internal.R$id").getField("pending_intent_tag").getInt(null);
        PendingIntent exit = (PendingIntent) big.findViewById(R.id.iv_exit).getTag(tag);
        // The exit button must send a broadcast with the EXIT_APP action, addressed explicitly to
        // ControlReceiver.
        assertTrue(shadowOf(exit).isBroadcast());
        assertEquals("com.jalbebex.citilux.action.EXIT_APP", shadowOf(exit).getSavedIntent().getAction());
        assertEquals(ControlReceiver.class.getName(), shadowOf(exit).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenPlayer() throws Exception {
        MainActivity activity = launch(false);
        MusicFragment fragment = openMusicTab(activity);
        tap(fragment.musicListFragment.musicListView, 0, "Alpha");
        Application app = RuntimeEnvironment.getApplication();
        // A screen-off broadcast while music plays must start LockScreenActivity. The started
        // intent is taken from the application's record of started activities and reused to build
        // that screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the lock screen through create, start and resume, and idle() lets its
        // posted work finish before the title is read.
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        idle();
        LockScreenActivity screen = lock.get();
        assertEquals("Alpha", screen.titleText.getText().toString());
        assertTrue(((ImageView) screen.findViewById(R.id.lock_album)).getDrawable() != null);
        // The lock screen's forward, play and rewind buttons drive the same service, and its title
        // follows each track change. The play button pauses here because music is playing.
        screen.findViewById(R.id.lockmusic_foward).performClick();
        assertTrue(waitFor(() -> "Bravo".equals(screen.titleText.getText().toString()), 2000));
        screen.findViewById(R.id.lockmusic_play).performClick();
        assertTrue(waitFor(() -> !service.isPlaying(), 2000));
        screen.findViewById(R.id.lockmusic_rewind).performClick();
        assertTrue(waitFor(() -> "Alpha".equals(screen.titleText.getText().toString()), 2000));
        // Destroying the lock screen must hand the track listener back to the music fragment. The
        // identity check confirms it is the fragment's own callback object.
        lock.pause().stop().destroy();
        // The music screen has its track updates back.
        assertTrue(fragment.playbackController.playerListener == fragment.trackCallback);
    }

    @Test
    public void aLampThatConnectsPausesTheMusicAndLeavesPausedMusicPaused() throws Exception {
        MainActivity activity = launch(false);
        tap(openMusicTab(activity).musicListFragment.musicListView, 0, "Alpha");
        // AppHarness.bondLamp makes a lamp available, and the activity's next pause and resume are
        // what connect to it. A lamp that connects must pause the music that is playing.
        AppHarness.bondLamp();
        MusicSetup.controller.pause().resume(); // the first connection
        // bluzManager is set once the link is up. Five seconds allows time for the connection, and
        // by then playback must be paused.
        assertTrue(waitFor(() -> MainActivity.bluzManager != null && !service.isPlaying(), 5000));

        // the lamp goes out of reach and is found again while the music is paused
        BluetoothSocket socket = ReflectionHelpers.getField(activity.getAdapter(), "socket");
        // Closing the feeder behind the socket's input stream ends that stream. The activity then
        // drops the link and clears bluzManager.
        shadowOf(socket).getInputStreamFeeder().close();
        assertTrue(waitFor(() -> MainActivity.bluzManager == null, 3000));
        MusicSetup.controller.pause().resume();
        assertTrue(waitFor(() -> MainActivity.bluzManager != null, 5000));
        // After reconnecting while the music is already paused, idle() lets any remaining work
        // run, and the music must still be paused.
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void mediaKeysAndMusicCommandsStepAndNoiseAndFocusLossPause() throws Exception {
        MainActivity activity = launch(true);
        MusicFragment fragment = openMusicTab(activity);
        tap(fragment.musicListFragment.musicListView, 0, "Alpha");
        Application app = RuntimeEnvironment.getApplication();
        // The media-key intent is addressed explicitly to BluetoothBoxControl. Each broadcast
        // below copies this base intent and adds one key-down event.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, BluetoothBoxControl.class));
        app.sendBroadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertTrue(waitFor(() -> "Bravo".equals(service.currentTrack().musicName) && service.isPlaying(), 2000));
        app.sendBroadcast(new Intent(key).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertTrue(waitFor(() -> !service.isPlaying(), 2000));
        // The music service command broadcast with command set to play resumes the paused music.
        app.sendBroadcast(new Intent("com.bluetooth.music.musicservicecommand").putExtra("command", "play"));
        assertTrue(waitFor(service::isPlaying, 2000));

        // ACTION_AUDIO_BECOMING_NOISY pauses playback, and the play button then restarts it before
        // the audio focus checks.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(waitFor(() -> !service.isPlaying(), 2000));
        fragment.playButton.performClick();
        assertTrue(waitFor(service::isPlaying, 2000));
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // The listener comes from the last audio focus request the app made. Losing focus must
        // pause, and regaining it must resume.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(waitFor(() -> !service.isPlaying(), 2000));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(waitFor(service::isPlaying, 2000));
    }
}
