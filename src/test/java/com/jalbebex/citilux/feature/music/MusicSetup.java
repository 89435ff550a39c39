/*
 * Builds a fake music library on the device for the music tests, then starts the app on top of it.
 * library() writes an empty .mp3 file for each SONGS row into a new temp folder tree. It registers
 * MediaProvider under the "media" authority so that MediaStore audio queries return those rows,
 * grants the permissions, and makes every MediaPlayer source report 60 s. launch() clears
 * singletons left by earlier tests, builds the library, starts the service and MainActivity, and
 * polls until the music controller is ready. root, service and controller are static and shared by
 * these calls.
 */
package com.jalbebex.citilux.feature.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.service.PlaybackService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.alarm.data.PlaybackController;

/** The phone's music library (MediaStore rows over real files) and a started app, for the music tests. */
public final class MusicSetup {

    /** title, artist, album, folder, duration ms. "Short" lasts 20 s and is left out by the app. */
    static final String[][] SONGS = {
            {"Alpha", "Ann", "First", "Rock", "60000"},
            {"Bravo", "Ann", "First", "Rock", "90000"},
            {"Charlie", "Bob", "Second", "Jazz", "120000"},
            {"Short", "Bob", "Second", "Jazz", "20000"},
    };
    /**
     * Set by library() to a new temp folder; query builds each row's DATA path from it, so rows
     * always point at the latest library.
     */
    static File root;

    /** Answers MediaStore's audio query with SONGS. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.TRACK, Media.TITLE, Media.DURATION,
                    Media.ARTIST, Media.ALBUM, Media.SIZE, Media.DATA, Media.ALBUM_ID});
            for (int i = 0; i < SONGS.length; i++) {
                String[] s = SONGS[i];
                String path = new File(new File(root, s[3]), s[0] + ".mp3").getPath();
                // For i = 0 this gives _ID 1, TRACK "01", DURATION 60000, ARTIST Ann, ALBUM First,
                // SIZE 1000, DATA <root>/Rock/Alpha.mp3 and ALBUM_ID 5. ALBUM_ID is the album
                // name's length, so Second gets 6.
                cursor.addRow(new Object[]{i + 1, "0" + (i + 1), s[0], Long.parseLong(s[4]), s[1], s[2], 1000, path, s[2].length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public static PlaybackService service;
    /**
     * Set by launch and cleared by finish; it is the only handle finish uses.
     */
    static ActivityController<MainActivity> controller;

    private MusicSetup() {
    }

    /** Earlier controllers, kept from the collector: a finalized one clears the shared instance. */
    static final java.util.List<PlaybackController> old = new java.util.ArrayList<>();

    /** Forgets what earlier tests left in the process-wide singletons. */
    static void reset() {
        if (PlaybackController.instance != null) {
            old.add(PlaybackController.instance);
            // Taken off the default EventBus so the earlier controller no longer receives events
            // posted during the new test.
            EventBus.getDefault().unregister(PlaybackController.instance);
            PlaybackController.instance = null;
        }
        // Sticky events left by an earlier test would otherwise go to the new subscribers as soon
        // as they register.
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity.bluzManager = null;
        AppHarness.lamp = null;
    }

    /** The library on the phone, the permissions granted, and a player that knows every file. */
    public static void library() throws IOException {
        root = Files.createTempDirectory("music").toFile();
        for (String[] s : SONGS) {
            File folder = new File(root, s[3]);
            folder.mkdirs();
            // The files are empty; sizes come from the provider's fixed 1000, and durations come
            // from the MediaPlayer shadow below.
            new File(folder, s[0] + ".mp3").createNewFile();
        }
        // "media" is MediaStore's authority, so queries on MediaStore audio URIs reach
        // MediaProvider.query.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The system creates the app's providers at start; Robolectric only on first use.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // Every source reports a duration of 60000 ms and a preparation delay of 0, whatever
        // DURATION the provider gave for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Launches the app as the launcher does, with the lamp or without, and answers its permission request. */
    static MainActivity launch(boolean lamp) throws IOException {
        // Runs before anything starts, so the service and activity never see a controller, lamp or
        // sticky event from an earlier test.
        reset();
        library();
        if (lamp) {
            AppHarness.bondLamp();
        }
        service = AppHarness.startPlaybackService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The system answers the request at once when the permissions are already granted.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});
        PlaybackController music = PlaybackController.getInstance(activity);
        // Polls for up to 5000 ms and also waits for bluzManager when the lamp is bonded. The
        // result is not checked, so on a timeout the activity is still returned.
        waitFor(() -> music.folders.size() == 3 && music.service != null
                && (!lamp || MainActivity.bluzManager != null), 5000);
        return activity;
    }

    /** Hands the service the intents the app started it with, as the system does. */
    public static void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService takes each intent off the shadow's queue, so each one is delivered
        // once. Intents for any other service are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
                // Needs service to be set already, as launch does before the activity can start
                // it; flags and startId are both passed as 0.
                service.onStartCommand(intent, 0, 0);
            }
        }
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        // Each poll first hands pending service starts to the service, so conditions that depend
        // on it handling an intent can become true.
        return AppHarness.waitFor(() -> {
            deliver();
            return condition.getAsBoolean();
        }, millis);
    }

    static void idle() {
        // The condition is never met, so this keeps polling and delivering intents until the 300
        // ms limit runs out.
        waitFor(() -> false, 300);
    }

    static void finish(Activity activity) {
        if (controller != null) {
            // Runs the lifecycle in order: pause, then stop, then destroy. Clearing controller
            // makes a second call do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }
}
