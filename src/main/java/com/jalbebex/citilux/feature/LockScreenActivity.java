/*
 * Shows a full-screen music screen over the keyguard. It has a clock, the current track's title
 * and artist, a blurred album-art backdrop, and play, previous and next buttons. onCreate binds
 * PlaybackService. Once connected, PlaybackConnection hands the service to the shared
 * PlaybackController, fills the views and installs its own track and album listeners on that
 * controller, saving the ones it replaced so onDestroy can put them back. Buttons send
 * PlaybackCommand values through the same controller. On connect, the backdrop is loaded with
 * Picasso at screen size, blurred off the main thread by BlurAlbumTask and faded in, while a
 * Handler-driven Runnable refreshes the time and date once a second until onDestroy.
 */
package com.jalbebex.citilux.feature;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import lamp.LampController;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.service.PlaybackService;

import app.alarm.data.PlaybackController;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.music.listener.AlbumCallback;
import app.music.listener.TrackCallback;
import app.ui.callback.EmptyCallback;
import app.ui.callback.WallpaperCaptureCallback;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.squareup.picasso.MemoryPolicy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LockScreenActivity extends SwipeBackActivity implements View.OnClickListener {
    public ImageView playButton;
    public ImageView rewindButton;
    public ImageView forwardButton;

    public TextView timeText;
    public TextView dateText;
    public ImageView blurredAlbumArt;
    public ImageView albumArt;

    public TextView titleText;
    public TextView artistText;
    /**
     * Main-thread handler that drives timeTicker; onCreate and onDestroy both clear its pending
     * posts of that runnable.
     */
    public Handler handler = new Handler();
    public SwipeBackLayout swipeBackLayout;
    public PlaybackController playbackController;
    public PlaybackConnection playbackConnection;
    /**
     * The controller's listener slots as they were before this screen took them; onDestroy gives
     * them back.
     */
    public TrackCallback previousPlayerListener;
    public AlbumCallback previousAlbumListener;
    /**
     * Set once the first connection has saved the previous listeners. A later reconnect then does
     * not overwrite them with this screen's own, and onDestroy restores only what was actually
     * saved.
     */
    public boolean listenersTaken;

    /**
     * Maps each control to one PlaybackCommand; the play button toggles, sending PAUSE while the
     * controller reports playing and PLAY otherwise.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lockmusic_foward:
                playbackController.play(PlaybackCommand.NEXT_TRACK);
                break;
            case R.id.lockmusic_play:
                if (playbackController.isPlaying()) {
                    playbackController.play(PlaybackCommand.PAUSE);
                } else {
                    playbackController.play(PlaybackCommand.PLAY);
                }
                break;
            case R.id.lockmusic_rewind:
                playbackController.play(PlaybackCommand.PREV_TRACK);
                break;
        }
    }

    /**
     * Sets up the window to show over the lock screen, finds the views, binds PlaybackService and
     * starts the clock. The view fields must be filled before the connection callback runs, since
     * it writes to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These two flags let the activity appear on top of the keyguard and dismiss a non-secure
        // one.
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Passing FLAG_FULLSCREEN as both value and mask turns on only that flag, hiding the
        // status bar, and leaves the other window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lockscreen_activi);
        playbackController = PlaybackController.getInstance(this);

        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        LampController.applyTheme(viewGroup, this);


        timeText = (TextView) findViewById(R.id.lock_time);
        dateText = (TextView) findViewById(R.id.lock_date);
        titleText = (TextView) findViewById(R.id.lock_name);
        artistText = (TextView) findViewById(R.id.lock_ariti);
        playButton = (ImageView) findViewById(R.id.lockmusic_play);
        rewindButton = (ImageView) findViewById(R.id.lockmusic_rewind);
        forwardButton = (ImageView) findViewById(R.id.lockmusic_foward);
        blurredAlbumArt = (ImageView) findViewById(R.id.album_art_blurred);
        albumArt = (ImageView) findViewById(R.id.lock_album);

        playbackConnection = new PlaybackConnection();
        Intent intent = new Intent(this, PlaybackService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; the result arrives
        // asynchronously in PlaybackConnection, and onDestroy undoes the bind.
        bindService(intent, playbackConnection, BIND_AUTO_CREATE);

        swipeBackLayout = getSwipeBackLayout();
        // Only a swipe from the left edge closes this screen, which matters because onBackPressed
        // is empty.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        // Removing first keeps a single self-reposting chain of timeTicker, even if one is already
        // queued.
        handler.removeCallbacks(timeTicker);
        handler.post(timeTicker);
    }

    /**
     * Left empty so the back key does nothing; the left-edge swipe is the way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Undoes setup: unbinds the service and stops the clock. If the connection saved them, it also
     * gives the controller back the listeners it had before this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(playbackConnection);
        handler.removeCallbacks(timeTicker);
        if (listenersTaken) {
            PlaybackController controller = PlaybackController.getInstance(this);
            controller.setPlayerListener(previousPlayerListener);
            controller.setAlbumListener(previousAlbumListener);
        }
    }

    /**
     * Reads the clock and writes the time as 24-hour HH:mm, so 7:05 pm shows as 19:05. The date is
     * written as a two-digit day, the full month name in the default locale and a two-digit year,
     * and the runnable then posts itself again.
     */
    public Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            Date dateTime = new Date();
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yy", Locale.getDefault());
            final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

            timeText.setText(format.format(dateTime));
            dateText.setText(dateFormat.format(dateTime));

            // Reschedules every 1000 ms, so a new minute appears within a second; the chain ends
            // only when onDestroy removes it.
            handler.postDelayed(timeTicker, 1000);
        }
    };

    /**
     * ServiceConnection for PlaybackService; its callbacks run on the main thread, so they touch
     * the activity's views directly.
     */
    public class PlaybackConnection implements ServiceConnection {
        public final LockScreenActivity activity = LockScreenActivity.this;

        /**
         * Passes the bound service to the controller. Track text and art are filled only when
         * something is playing; otherwise just the play icon is set. In both cases the
         * controller's listeners are taken over.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            final PlaybackService service = ((PlaybackService.PlaybackBinder) binder).getService();
            playbackController.setService(service);
            if (service.isPlaying()) {
                playButton.setImageResource(R.drawable.music_stop_white);
                titleText.setText(service.getCurrentEntry().musicName);
                artistText.setText(service.getCurrentEntry().musicArtist);
                long albumId = service.getCurrentEntry().albumID;
                DisplayMetrics screen = getResources().getDisplayMetrics();
                // Backdrop load: Picasso's memory cache is neither read nor written, and the image
                // is center-cropped to the full screen size so the blur covers the display.
                Picasso.get()
                        .load(MusicData.albumArtUri(albumId))
                        .placeholder(R.drawable.ic_empty_music_blur)
                        .error(R.drawable.ic_empty_music_blur)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .centerCrop()
                        .resize(screen.widthPixels, screen.heightPixels)
                        .into(blurredAlbumArt, new Callback() {
                            // Both outcomes blur whatever bitmap now sits in the view: the loaded
                            // cover on success, the error drawable on failure.
                            @Override
                            public void onError(Exception e) {
                                Bitmap bitmap = ((BitmapDrawable) blurredAlbumArt.getDrawable()).getBitmap();
                                new BlurAlbumTask().execute(bitmap);
                            }

                            @Override
                            public void onSuccess() {
                                Bitmap bitmap = ((BitmapDrawable) blurredAlbumArt.getDrawable()).getBitmap();
                                new BlurAlbumTask().execute(bitmap);
                            }
                        });

                // The foreground cover uses Picasso's default caching, unlike the backdrop, and
                // its callbacks do nothing.
                Picasso.get()
                        .load(MusicData.albumArtUri(albumId))
                        .placeholder(R.drawable.voice_icon)
                        .error(R.drawable.voice_icon)
                        .into(albumArt, new Callback() {
                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
            } else {
                playButton.setImageResource(R.drawable.play_white);
            }

            // Saves the prior listeners only on the first connection; after that the controller
            // already holds this screen's own listeners.
            if (!listenersTaken) {
                previousPlayerListener = playbackController.playerListener;
                previousAlbumListener = playbackController.albumListener;
                listenersTaken = true;
            }
            // Keeps the text and play icon in step with later track changes; when not playing only
            // the icon switches, leaving the last title and artist in place.
            playbackController.setPlayerListener(new TrackCallback() {
                @Override
                public void onTrackChanged(MusicData musicData, boolean playing, boolean reset) {
                    if (playing) {
                        playButton.setImageResource(R.drawable.music_stop_white);
                        titleText.setText(musicData.musicName);
                        artistText.setText(musicData.musicArtist);
                    } else {
                        playButton.setImageResource(R.drawable.play_white);
                    }
                }

                @Override
                public void onReset() {

                }
            });

            // Album changes go to loadAlbumArt below, which redraws both images for the new album
            // id.
            playbackController.setAlbumListener(this::loadAlbumArt);
        }

        /**
         * Drops the controller reference when the service connection is lost.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            playbackController = null;
        }

        /**
         * Reloads the backdrop with the same uncached, screen-sized request as onServiceConnected
         * and also refreshes the foreground cover. The backdrop result goes to
         * WallpaperCaptureCallback instead of BlurAlbumTask.
         */
        public void loadAlbumArt(long id) {
            DisplayMetrics screen = getResources().getDisplayMetrics();
            Picasso.get()
                    .load(MusicData.albumArtUri(id))
                    .placeholder(R.drawable.ic_empty_music_blur)
                    .error(R.drawable.ic_empty_music_blur)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .centerCrop()
                    .resize(screen.widthPixels, screen.heightPixels)
                    .into(blurredAlbumArt, new WallpaperCaptureCallback(this));

            Picasso.get()
                    .load(MusicData.albumArtUri(id))
                    .placeholder(R.drawable.voice_icon)
                    .error(R.drawable.voice_icon)
                    .into(albumArt,
                            new EmptyCallback(this));
        }
    }

    /**
     * Blurs a bitmap on a background thread, then swaps the result into the backdrop on the main
     * thread.
     */
    public class BlurAlbumTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        public Drawable doInBackground(Bitmap... bitmaps) {
            Drawable drawable = null;
            try {
                // Any exception leaves the result null, which onPostExecute treats as no change.
                drawable = LampController.blurBitmap(bitmaps[0], LockScreenActivity.this, 8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        public void onPostExecute(Drawable drawable) {
            // With an image already shown, a TransitionDrawable fades from it to the blurred one
            // over 200 ms; with none, the blur is set directly.
            if (drawable != null) {
                if (blurredAlbumArt.getDrawable() != null) {
                    TransitionDrawable transition = new TransitionDrawable(new Drawable[]{blurredAlbumArt.getDrawable(), drawable});
                    blurredAlbumArt.setImageDrawable(transition);
                    transition.startTransition(200);
                } else {
                    blurredAlbumArt.setImageDrawable(drawable);
                }
            }
        }

        @Override
        public void onPreExecute() {

        }
    }
}
