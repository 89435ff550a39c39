/*
 * Runs music playback as a foreground service. It keeps a queue of MusicData, a current index and
 * a shuffle position, and turns intents sent to onStartCommand into queue edits, track moves,
 * equalizer values, seeks and alarm or snooze scheduling. A PLAYBACK_PLAY command picks the next
 * index, either in order or through the controller's shuffle order. prepareTrack then releases the
 * old player, createPlayer builds a new one, and the prepared callback startPlayback starts audio,
 * posts EventBus events, rebuilds the notification and starts once-a-second position updates.
 * Completion, player errors and audio-focus changes call back into the PlaybackController
 * singleton, which holds the repeat mode, shuffle order and per-category indexes this class reads
 * and writes.
 */
package com.jalbebex.citilux.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.receiver.AlarmReceiver;
import com.jalbebex.citilux.receiver.BluetoothBoxControl;
import com.jalbebex.citilux.receiver.ControlReceiver;
import com.google.gson.Gson;
import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.IMediaPlayerFactory;
import com.h6ah4i.android.media.opensl.OpenSLMediaPlayerFactory;
import com.h6ah4i.android.media.standard.StandardMediaPlayerFactory;

import app.event.SystemAlertEvent;
import app.intent.ActionIntent;
import app.alarm.data.NotificationHelper;
import app.alarm.data.PlaybackController;
import app.alarm.model.AlarmEntry;
import app.alarm.model.BrowseCategory;
import app.alarm.model.ChannelType;
import app.alarm.model.MusicData;
import app.alarm.model.PlaybackCommand;
import app.alarm.model.RepeatMode;
import app.playback.timer.PlaybackTickTask;
import app.alarm.event.AlarmDefaultEvent;
import app.alarm.event.AlarmSnoozeTimerEvent;
import app.music.event.AlbumChangedEvent;
import app.music.event.EmptyEvent;
import app.music.event.PlaybackPositionChangedEvent;
import app.music.event.TrackChangedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener, PlaybackController.PlaybackHost {

    /**
     * -1 means no track is chosen: currentTrack then returns a placeholder, and PLAY, NEXT_TRACK
     * and PREV_TRACK pick the first track. STOP and PLAYBACK_CLEAR_QUEUE set it back to -1.
     */
    public int currentIndex = -1;
    /**
     * Grows only by appending in PLAYBACK_ADD_QUEUE and is emptied by PLAYBACK_CLEAR_QUEUE.
     * currentIndex and the controller's shuffle order both hold indexes into this list.
     */
    public List<MusicData> queue = new ArrayList<>();
    /**
     * Replaced for every track by prepareTrack and createPlayer. It is null before the first track
     * is prepared and after onDestroy, which is why isPlaying checks for null.
     */
    public IBasicMediaPlayer player;
    public IMediaPlayerFactory playerFactory;
    /**
     * One slot per band, each -1 until PLAYBACK_SET_EQ_BAND stores a value at the band id it
     * carries.
     */
    public int[] eqBands = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Set only when a focus loss paused running playback, so that a later focus gain resumes that
     * playback but not playback the user paused.
     */
    public boolean pausedByFocus;
    public ComponentName mediaButtonReceiver;
    public AudioManager audioManager;
    /**
     * Position inside the controller's shuffleOrder, not an index into the queue. -1 means
     * unknown, and the next shuffled NEXT_TRACK or PREV_TRACK recovers it with
     * indexOf(currentIndex).
     */
    public int shufflePosition = -1;
    public NotificationHelper intentHelper;
    public AlarmEntry alarm;
    public TimerTask snoozeTask;
    /**
     * Set when the stop timeout fires. The next PLAYBACK_PLAY restores the repeat mode and cancels
     * any scheduled stop before it runs its command.
     */
    public boolean pendingAlarmStop = false;
    /**
     * Last snooze duration received by ALARM_SNOOZE. The value -1 cancels the snooze and is not
     * stored here.
     */
    public long snoozeMillis;

    /**
     * Created on the first ALARM_SNOOZE and reused afterwards; onDestroy cancels it and sets it
     * back to null. scheduleSnooze needs it to exist already.
     */
    public Timer snoozeTimer = null;

    /**
     * Handles message 0, whose obj must be a Long. A value of 0 cancels the snooze task, and any
     * other value schedules a new tick one second later. For example, obj 5000 schedules a
     * PlaybackTickTask for 1000 ms from now and posts an AlarmSnoozeTimerEvent carrying 5000.
     */
    @SuppressLint("HandlerLeak")
    public Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Unboxes obj, so a message with a non-Long obj throws ClassCastException here.
                if ((long) msg.obj == 0) {
                    clearSnooze(PlaybackService.this);
                } else {
                    scheduleSnooze(PlaybackService.this);
                }
                AlarmSnoozeTimerEvent e = new AlarmSnoozeTimerEvent((Long) msg.obj);
                EventBus.getDefault().post(e);
            }
        }
    };


    public Handler progressHandler = new Handler();
    /**
     * Reads position and duration from whatever player the field holds at run time, so it must not
     * run while a new player is still unprepared; prepareTrack clears it before setting a data
     * source.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            PlaybackPositionChangedEvent event = new PlaybackPositionChangedEvent(currentTrack(), player.getCurrentPosition(), player.getDuration());
            EventBus.getDefault().post(event);
            progressHandler.removeCallbacksAndMessages(this);
            // Reposts itself 1000 ms later, so one chain keeps reporting once a second until
            // removeCallbacksAndMessages(null) in prepareTrack or onDestroy ends it.
            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Replaces snoozeTask with a fresh PlaybackTickTask that runs once, 1000 ms later, on the
     * existing snoozeTimer. A new task is needed because a cancelled TimerTask cannot be scheduled
     * again.
     */
    public static void scheduleSnooze(PlaybackService service) {
        service.snoozeTask = new PlaybackTickTask(service);
        service.snoozeTimer.schedule(service.snoozeTask, 1000);
    }

    /**
     * Static wrapper so eventHandler can cancel through the same path that ALARM_SNOOZE uses.
     */
    public static void clearSnooze(PlaybackService service) {
        service.cancelSnooze();
    }

    public PlaybackService() {
    }

    /**
     * Returns the queue entry at currentIndex. If the queue is empty or no track is chosen, it
     * returns a new placeholder with fixed labels instead. An index past the end would throw,
     * which is why prepareTrack wraps the index before calling this.
     */
    public MusicData currentTrack() {
        if (!queue.isEmpty() && currentIndex != -1) {
            return queue.get(currentIndex);
        } else {
            PlaybackController.getInstance(this);
            MusicData placeholder = new MusicData();
            placeholder.musicName = "Song name";
            placeholder.musicArtist = "Artist name";
            placeholder.musicAlbum = "Album name";
            return placeholder;
        }
    }

    /**
     * Gives the same result as currentTrack.
     */
    public MusicData getCurrentEntry() {
        return currentTrack();
    }

    /**
     * Runs from the prepared listener that createPlayer installs. It acts on the player field, not
     * the mp argument, and passes true in TrackChangedEvent, whereas pause, resume and stop pass
     * false. The completion and error listeners are attached here, per player, once preparation
     * has finished.
     */
    public void startPlayback(RepeatMode repeat, IBasicMediaPlayer mp) {
        audioManager.requestAudioFocus(PlaybackService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        // Queue was resumed
        EventBus.getDefault().post(new TrackChangedEvent(
                currentTrack(), true, isPlaying(), currentIndex, queue.size()));
        // Comes after start, so isPlaying is already true and the notification shows the stop
        // icon.
        updateNotification(currentTrack());

        EventBus.getDefault().post(new AlbumChangedEvent(currentTrack().albumID));

        // Launch next track when the current one completes
        player.setOnCompletionListener(mpEnd -> onTrackCompleted(repeat, mpEnd));
        player.setOnErrorListener(this::onPlayerError);

        // Starts the position chain that prepareTrack cleared before preparing this player.
        progressHandler.post(progressUpdater);
    }

    /**
     * Stops at the end of the queue only in DEFAULT mode. With five tracks and currentIndex 4,
     * DEFAULT returns without moving, while any other mode asks for NEXT_TRACK, which wraps back
     * to index 0 in prepareTrack.
     */
    public void onTrackCompleted(RepeatMode repeat, IBasicMediaPlayer mpEnd) {
        if (repeat == RepeatMode.DEFAULT) {
            if (currentIndex == queue.size() - 1) {
                return;
            }
        }
        PlaybackController.getInstance(this).play(PlaybackCommand.NEXT_TRACK);
    }

    public boolean onPlayerError(IBasicMediaPlayer mp, int what, int extra) {
        PlaybackController.getInstance(this).play(PlaybackCommand.NEXT_TRACK);
        // Handled: the player does not also report completion, which would skip a second track.
        return true;
    }

    /**
     * Puts the controller's repeat mode back to previousRepeatMode when one is saved, tells the
     * repeat-mode listener if there is one, and then posts AlarmDefaultEvent. Both the alarm
     * timeout and the next PLAYBACK_PLAY after it call this.
     */
    public final void persistPlaybackState() {

        PlaybackController controller = PlaybackController.getInstance(this);

        if (controller.previousRepeatMode != null) {
            controller.repeatMode = controller.previousRepeatMode;
        }

        if (controller.repeatModeListener != null) {
            controller.repeatModeListener.onSelected(controller.repeatMode);
        }

        // default state
        EventBus.getDefault().post(new AlarmDefaultEvent());
    }

    /**
     * Expects currentIndex to be at most one step out of range, because NEXT_TRACK and PREV_TRACK
     * only add or subtract 1. With five tracks, index 5 becomes 0 and index -1 becomes 4. In
     * SHUFFLE mode it instead jumps to the first or last entry of the shuffle order and sets
     * shufflePosition to match. The index wraps in DEFAULT mode too, since only SHUFFLE is tested.
     */
    public final void prepareTrack(RepeatMode repeat, BrowseCategory category) {

        if (currentIndex > queue.size() - 1) {
            if (repeat == RepeatMode.SHUFFLE) {
                shufflePosition = 0;
                currentIndex = PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition);

            } else {
                currentIndex = 0;
            }
        } else if (currentIndex < 0) {
            if (repeat == RepeatMode.SHUFFLE) {
                shufflePosition = PlaybackController.getInstance(this).shuffleOrder.size() - 1;
                currentIndex = PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition);

            } else {
                currentIndex = queue.size() - 1;
            }
        }

        // The last track's player is stopped if it is playing, and released in any state, before
        // a new one is created.
        if (player != null) {
            if (isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        MusicData track = currentTrack();
        Uri uri = Uri.parse(track.filePath);

        // A track with exactly this name is played through the standard media player factory;
        // every other track uses the OpenSL factory.
        if ("Morning Sweet".equals(track.musicName)) {
            createPlayer(repeat, true);
        } else {
            createPlayer(repeat, false);
        }
        EventBus.getDefault().post(new EmptyEvent());

        // Saves the index only in the slot of the current browse category, so the indexes saved
        // for the other categories stay as they were.
        switch (category) {
            case ARTIST:
                PlaybackController.getInstance(this).artistTrackIndex = currentIndex;
                break;
            case FILE:
                PlaybackController.getInstance(this).folderTrackIndex = currentIndex;
                break;
            case ALBUM:
                PlaybackController.getInstance(this).albumTrackIndex = currentIndex;
                break;
            case SONGS:
                PlaybackController.getInstance(this).songIndex = currentIndex;
                break;
        }
        // Any exception from setDataSource or prepareAsync is printed and swallowed. The player
        // then never reports prepared, so startPlayback does not run for this track.
        try {
            // Removes every pending position update, because the updater would otherwise query the
            // new player before it is prepared.
            progressHandler.removeCallbacksAndMessages(null);
            player.setDataSource(PlaybackService.this, uri);
            // Returns at once; playback begins only when the prepared listener calls
            // startPlayback.
            player.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds a compact and an expanded custom view. Play/pause, next and previous send
     * PLAYBACK_PLAY with a command code back to this service, and the exit and lamp buttons
     * broadcast to ControlReceiver. It then calls startForeground. onCreate calls this with a
     * placeholder track, so the service is in the foreground from the start.
     */
    public final void updateNotification(MusicData mData) {
        ChannelType channelType = ChannelType.PLAYER;
        NotificationHelper helper = this.intentHelper;
        boolean isPlaying = isPlaying();
        int index = currentIndex;
        int size = queue.size();

        Intent activityNotification = new Intent(helper.context, MainActivity.class);
        PendingIntent intentActivity = PendingIntent.getActivity(helper.context, 0, activityNotification,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Reads isPlaying when the notification is built, so tapping the button while music plays
        // sends PAUSE and tapping it otherwise sends PLAY.
        PlaybackCommand commandPlayPause = isPlaying ? PlaybackCommand.PAUSE :
                PlaybackCommand.PLAY;

        Intent intentPlayPause = new Intent(helper.context, PlaybackService.class);
        intentPlayPause.setAction("com.jalbebex.citilux.action.PLAYBACK_PLAY");
        intentPlayPause.putExtra(
                "playback_mode", commandPlayPause.code);
        PendingIntent pendingIntentPlayPause = helper.createService(intentPlayPause);

        Intent intentNext = new Intent(helper.context, PlaybackService.class);
        intentNext.setAction("com.jalbebex.citilux.action.PLAYBACK_PLAY");
        intentNext.putExtra(
                "playback_mode", PlaybackCommand.NEXT_TRACK.code);
        PendingIntent pendingIntentNext = helper.createService(intentNext);

        Intent intentPrev = new Intent(helper.context, PlaybackService.class);
        intentPrev.setAction("com.jalbebex.citilux.action.PLAYBACK_PLAY");
        intentPrev.putExtra(
                "playback_mode", PlaybackCommand.PREV_TRACK.code);
        PendingIntent pendingIntentPrev = helper.createService(intentPrev);

        // Exit and lamp actions go to a broadcast receiver instead of the service, so they do not
        // pass through onStartCommand.
        Intent intentCloseMusic = new Intent(helper.context, ControlReceiver.class);
        intentCloseMusic.setAction("com.jalbebex.citilux.action.EXIT_APP");
        PendingIntent pendingIntentCloseMusic = helper.createBroadcast(intentCloseMusic);

        Intent intentNight = new Intent(helper.context, ControlReceiver.class);
        intentNight.setAction("com.jalbebex.citilux.action.LAMP_NIGHT");
        PendingIntent pendingIntentNight = helper.createBroadcast(intentNight);

        Intent intentMax = new Intent(helper.context, ControlReceiver.class);
        intentMax.setAction("com.jalbebex.citilux.action.LAMP_MAX");
        PendingIntent pendingIntentMax = helper.createBroadcast(intentMax);

        Intent intentM1 = new Intent(helper.context, ControlReceiver.class);
        intentM1.setAction("com.jalbebex.citilux.action.LAMP_M1");
        PendingIntent pendingIntentM1 = helper.createBroadcast(intentM1);

        Intent intentOnOff = new Intent(helper.context, ControlReceiver.class);
        intentOnOff.setAction("com.jalbebex.citilux.action.LAMP_ON_OFF");
        PendingIntent pendingIntentOnOff = helper.createBroadcast(intentOnOff);

        // The compact view has no exit, M1, open-app or artist and album fields; those are only
        // wired in the expanded view.
        RemoteViews compactNotificationView = new RemoteViews(
                helper.context.getPackageName(), R.layout.notification_compact);
        compactNotificationView.setTextViewText(R.id.notification_title, mData.musicName);
        compactNotificationView.setOnClickPendingIntent(R.id.notification_playpause_button, pendingIntentPlayPause);
        compactNotificationView.setOnClickPendingIntent(R.id.notification_next_button, pendingIntentNext);
        compactNotificationView.setOnClickPendingIntent(R.id.notification_prev_button, pendingIntentPrev);
        compactNotificationView.setOnClickPendingIntent(R.id.pop_mode1, pendingIntentNight);
        compactNotificationView.setOnClickPendingIntent(R.id.pop_mode2, pendingIntentMax);
        compactNotificationView.setOnClickPendingIntent(R.id.pop_mode4, pendingIntentOnOff);

        RemoteViews defaultNotificationView = new RemoteViews(
                helper.context.getPackageName(), R.layout.notification);
        defaultNotificationView.setTextViewText(R.id.notification_title, mData.musicName);
        defaultNotificationView.setTextViewText(R.id.notification_text, mData.musicArtist);
        defaultNotificationView.setTextViewText(R.id.notification_album, mData.musicAlbum);
        defaultNotificationView.setOnClickPendingIntent(R.id.pop_myimage_image, intentActivity);
        defaultNotificationView.setOnClickPendingIntent(R.id.notification_playpause_button, pendingIntentPlayPause);
        defaultNotificationView.setOnClickPendingIntent(R.id.notification_next_button, pendingIntentNext);
        defaultNotificationView.setOnClickPendingIntent(R.id.notification_prev_button, pendingIntentPrev);
        defaultNotificationView.setOnClickPendingIntent(R.id.iv_exit, pendingIntentCloseMusic);
        defaultNotificationView.setOnClickPendingIntent(R.id.pop_mode1, pendingIntentNight);
        defaultNotificationView.setOnClickPendingIntent(R.id.pop_mode2, pendingIntentMax);
        defaultNotificationView.setOnClickPendingIntent(R.id.pop_mode3, pendingIntentM1);
        defaultNotificationView.setOnClickPendingIntent(R.id.pop_mode4, pendingIntentOnOff);

        int icon = isPlaying
                ? R.drawable.music_stop_grey
                : R.drawable.music_play_grey;

        compactNotificationView.setImageViewResource(R.id.notification_playpause_button, icon);
        defaultNotificationView.setImageViewResource(R.id.notification_playpause_button, icon);
        // Shows a 1-based counter. With index 2 of 10 it reads "3 / 10", and with no track chosen
        // (index -1) it reads "0 / 10".
        compactNotificationView.setTextViewText(R.id.playbackQueueView,
                String.format("%s / %s", index + 1, size)
        );
        defaultNotificationView.setTextViewText(R.id.playbackQueueView,
                String.format("%s / %s", index + 1, size)
        );

        Bitmap bm = BitmapFactory.decodeResource(helper.context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                helper.context, channelType.channelName)
                .setLargeIcon(bm)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mData.musicName)
                .setContentText(mData.musicArtist)
                .setCustomContentView(compactNotificationView)
                .setCustomBigContentView(defaultNotificationView)
                .setTicker(mData.musicName)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(null);

        Notification notification = builder.build();
        // Flags are set after build, which keeps the notification from being swiped away while the
        // service runs.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Uses the same channel id every time, so each call replaces the previous notification
        // instead of adding another.
        startForeground(channelType.channelId, notification);
    }


    /**
     * Every kind of focus loss, including the one that allows ducking, pauses through the
     * controller, but only when audio is actually playing. Focus gain resumes only when
     * pausedByFocus shows that a loss caused the pause.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (pausedByFocus) {
                    PlaybackController.getInstance(this).play(PlaybackCommand.PLAY);
                    pausedByFocus = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying()) {
                    PlaybackController.getInstance(this).play(PlaybackCommand.PAUSE);
                    pausedByFocus = true;
                }
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a new binder on each bind; its getService hands callers this instance and its
        // public fields.
        return new PlaybackBinder();
    }

    /**
     * Requests focus, registers the media-button and screen-off receivers, and posts a placeholder
     * notification before any queue exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        intentHelper = new NotificationHelper(this);
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonReceiver = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Register ScreenOff event listener
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        PlaybackController.getInstance(this);
        MusicData musicData = new MusicData();
        musicData.musicName = "Song name";
        musicData.musicArtist = "Artist name";
        musicData.musicAlbum = "Album name";

        updateNotification(musicData);
    }

    /**
     * Dispatches on the intent action. A null intent or null action does nothing, and every path
     * returns the superclass result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.jalbebex.citilux.action.PLAYBACK_PLAY":

                    PlaybackCommand playbackCommand = PlaybackCommand.fromCode(intent.getIntExtra("playback_mode", -1));

                    // Falls back to the controller's current mode, so an intent without
                    // playlist_mode keeps the category that is already active.
                    BrowseCategory currentMode = BrowseCategory.fromCode(intent.getIntExtra("playlist_mode", PlaybackController.getInstance(this).currentMode.code));

                    // Only PLAYBACK_PLAY handling is synchronized; the other actions change the
                    // queue and fields without the lock.
                    synchronized (this) {

                        // An empty queue posts a sticky alert and leaves every index and the
                        // player untouched.
                        if (queue.isEmpty()) {

                            EventBus.getDefault().postSticky(new SystemAlertEvent(getString(R.string.no_music)));
                            return super.onStartCommand(intent, flags, startId);
                        }

                        // Repeat mode as it was before a pending alarm stop restores it
                        RepeatMode currentRepeat = PlaybackController.getInstance(this).repeatMode;


                        if (pendingAlarmStop) {
                            persistPlaybackState();
                            cancelAlarmStop();
                            pendingAlarmStop = false;
                        }

                        // Reshuffles the queue when the browse category changed since the last
                        // play. Within the same category, it reshuffles when the shuffled album,
                        // artist or folder differs from the one playing; SONGS never reshuffles
                        // here. Each reshuffle sets shufflePosition to -1 so the next step finds
                        // the current track again in the new order.
                        if (PlaybackController.getInstance(this).previousMode != PlaybackController.getInstance(this).currentMode) {
                            PlaybackController.getInstance(this).shuffle(queue);
                            shufflePosition = -1;

                        } else {

                            switch (currentMode) {
                                case ALBUM:
                                    if (PlaybackController.getInstance(this).shuffledAlbumIndex != PlaybackController.getInstance(this).playingAlbumIndex) {

                                        PlaybackController.getInstance(this).shuffle(queue);
                                        shufflePosition = -1;
                                    }
                                    break;
                                case ARTIST:
                                    if (PlaybackController.getInstance(this).shuffledArtistIndex != PlaybackController.getInstance(this).playingArtistIndex) {
                                        PlaybackController.getInstance(this).shuffle(queue);
                                        shufflePosition = -1;
                                    }
                                    break;
                                case FILE:

                                    if(PlaybackController.getInstance(this).shuffledFolderIndex != PlaybackController.getInstance(this).playingFolderIndex) {
                                        PlaybackController.getInstance(this).shuffle(queue);
                                        shufflePosition = -1;
                                    }
                                    break;
                                case SONGS:
                                    break;
                            }
                        }

                        // PAUSE, a resuming PLAY and STOP return early. Only the
                        // index-changing branches reach prepareTrack below.
                        switch (playbackCommand) {
                            // Only a player that is playing is paused; either way the command ends
                            // here, without preparing a track.
                            case PAUSE:
                                if (isPlaying()) {
                                    player.pause();
                                    // Queue was paused
                                    EventBus.getDefault().post(new TrackChangedEvent(
                                            currentTrack(), false, isPlaying(), currentIndex, queue.size()));
                                    updateNotification(currentTrack());
                                }
                                return super.onStartCommand(intent, flags, startId);
                            case PLAY:
                                // Without a player yet, a chosen track is prepared below.
                                if (currentIndex != -1 && player != null) {
                                    // Queue was resumed
                                    if (!isPlaying()) {
                                        audioManager.requestAudioFocus(PlaybackService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                        player.start();
                                        EventBus.getDefault().post(new TrackChangedEvent(
                                                currentTrack(), false, isPlaying(), currentIndex, queue.size()));
                                        updateNotification(currentTrack());

                                        EventBus.getDefault().post(new AlbumChangedEvent(currentTrack().albumID));

                                    }
                                    return super.onStartCommand(intent, flags, startId);
                                } else if (currentIndex == -1) {
                                    // From no track, the first track is queue index 0, or in
                                    // SHUFFLE mode the head of the shuffle order with
                                    // shufflePosition set to 0. When an index exists but no player
                                    // does, the index is kept and prepared as is.
                                    currentIndex = currentRepeat == RepeatMode.SHUFFLE ? PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition = 0) : 0;
                                }
                                break;
                            // In SHUFFLE mode it steps through the shuffle order. With order
                            // [3,0,4,1,2], current track 4 and position -1, indexOf gives 2, the
                            // step makes it 3, and the track becomes 1; from position 4 it wraps
                            // to 0, which is track 3. DEFAULT and LOOP_PLAYLIST add 1 and leave
                            // wrapping to prepareTrack. Any other mode keeps currentIndex, so the
                            // same track is prepared again.
                            case NEXT_TRACK:
                                if (currentIndex != -1) {
                                    if (currentRepeat == RepeatMode.SHUFFLE) {
                                        if (shufflePosition == -1) {
                                            shufflePosition = PlaybackController.getInstance(this).shuffleOrder.indexOf(currentIndex);
                                        }

                                        shufflePosition++;
                                        // Wraps in both directions, mirroring PREV_TRACK, so the
                                        // position always stays a valid index into the shuffle
                                        // order.
                                        if (shufflePosition > PlaybackController.getInstance(this).shuffleOrder.size() - 1) {
                                            shufflePosition = 0;
                                        } else if (shufflePosition < 0) {
                                            shufflePosition = PlaybackController.getInstance(this).shuffleOrder.size() - 1;
                                        }
                                        currentIndex = PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition);
                                    } else if (currentRepeat == RepeatMode.DEFAULT || currentRepeat == RepeatMode.LOOP_PLAYLIST) {
                                        currentIndex++;
                                    }
                                } else {
                                    currentIndex = currentRepeat == RepeatMode.SHUFFLE ? PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition = 0) : 0;
                                }
                                break;
                            // Mirrors NEXT_TRACK with a step of -1. In SHUFFLE mode, position 0
                            // wraps to the last entry of the order; in order, index -1 is wrapped
                            // to the last track by prepareTrack.
                            case PREV_TRACK:
                                if (currentIndex != -1) {
                                    if (currentRepeat == RepeatMode.SHUFFLE) {
                                        if (shufflePosition == -1) {
                                            shufflePosition = PlaybackController.getInstance(this).shuffleOrder.indexOf(currentIndex);
                                        }

                                        shufflePosition--;
                                        if (shufflePosition > PlaybackController.getInstance(this).shuffleOrder.size() - 1) {
                                            shufflePosition = 0;
                                        } else if (shufflePosition < 0) {
                                            shufflePosition = PlaybackController.getInstance(this).shuffleOrder.size() - 1;
                                        }
                                        currentIndex = PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition);
                                    } else if (currentRepeat == RepeatMode.DEFAULT || currentRepeat == RepeatMode.LOOP_PLAYLIST) {
                                        currentIndex--;
                                    }
                                } else {
                                    currentIndex = currentRepeat == RepeatMode.SHUFFLE ? PlaybackController.getInstance(this).shuffleOrder.get(shufflePosition = 0) : 0;
                                }
                                break;
                            // Stops, posts the event, updates the notification and opens
                            // MainActivity with the clear-notification action, but only if
                            // something was playing.
                            case STOP:
                                if (isPlaying()) {

                                    player.stop();
                                    //Queue was stop
                                    EventBus.getDefault().post(new TrackChangedEvent(
                                            currentTrack(), false, isPlaying(), currentIndex, queue.size()));
                                    updateNotification(currentTrack());

                                    Intent intentClearNotification = new Intent(this, MainActivity.class);
                                    intentClearNotification.setAction("com.jalbebex.citilux.action.CLEAR_NOTIFICATION");
                                    intentClearNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentClearNotification);

                                }

                                // Reset on every STOP, so the next PLAY begins from the first
                                // track instead of resuming.
                                currentIndex = -1;
                                return super.onStartCommand(intent, flags, startId);
                        }
                        prepareTrack(currentRepeat, currentMode);
                    }
                    break;
                case "com.jalbebex.citilux.action.PLAYBACK_ADD_QUEUE":
                    ArrayList<MusicData> extra = intent.getParcelableArrayListExtra("queue");
                    queue.addAll(extra);
                    // The shuffle order indexes this queue, so a new queue gets a new order, and the
                    // next shuffle step finds its place again from currentIndex.
                    PlaybackController.getInstance(this).shuffle(queue);
                    shufflePosition = -1;
                    break;
                case "com.jalbebex.citilux.action.PLAYBACK_SET_CURRENT":
                    // Only records the index. A later PLAY prepares it only while no player
                    // exists; when one exists, PLAY resumes that player instead.
                    currentIndex = intent.getIntExtra("track_id", -1);
                    break;
                case "com.jalbebex.citilux.action.PLAYBACK_CLEAR_QUEUE":
                    queue.clear();
                    // The old index means nothing in the next queue.
                    currentIndex = -1;
                    break;
                case "com.jalbebex.citilux.action.PLAYBACK_SET_EQ_BAND":
                    final short bandId = intent.getShortExtra("eq_band_id", (short) -1);
                    final int value = intent.getIntExtra("eq_band_value", -1);
                    // Uses the band id directly as an array index, so only ids 0 to 9 fit the ten
                    // slots.
                    eqBands[bandId] = value;
                    break;
                case "com.jalbebex.citilux.action.PLAYBACK_START":
                    // Starts the existing player directly, without the focus request, events and
                    // notification update that the PLAY command performs.
                    player.start();
                    break;
                case "com.jalbebex.citilux.action.PLAYBACK_SEEK":
                    int seekPosition = intent.getIntExtra("seek_position", -1);
                    player.seekTo(seekPosition);
                    break;

                // Stores the alarm and arms a wake-up broadcast to AlarmReceiver that carries the
                // alarm as JSON bytes. Request code 222 with FLAG_UPDATE_CURRENT makes arming
                // again replace the previous pending alarm.
                case "com.jalbebex.citilux.action.ALARM_START":
                    //Fetch Entry from alarm broadcast
                    this.alarm = (AlarmEntry) intent.getSerializableExtra("alarm");
                    // Setup pending alarm intent
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // String.getBytes uses the platform default charset, so whatever decodes these
                    // bytes has to use the same charset.
                    byte[] payload = new Gson().toJson(alarm).getBytes();
                    PendingIntent pAlarmIntent;
                    Intent intentAlarm = new Intent(this, AlarmReceiver.class);
                    intentAlarm.setAction("com.jalbebex.citilux.action.ALARM_ACTIVATE");
                    intentAlarm.putExtra("entry", payload);
                    pAlarmIntent = PendingIntent.getBroadcast(this, 222, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The delivery window is INTERVAL_FIFTEEN_MINUTES / 180, that is 900000 /
                        // 180 = 5000 ms after the wall-clock time from computeNextAlarmTime.
                        alarmManager.setWindow(AlarmManager.RTC_WAKEUP, alarm.computeNextAlarmTime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 180, pAlarmIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.computeNextAlarmTime(), pAlarmIntent);
                    }
                    break;
                // Schedules ALARM_STOP_BY_TIMEOUT back to this service, timed from boot-relative
                // elapsed time. A delay of 600000 fires ten minutes from now, and a missing extra
                // gives 0, which fires at once. Request code 223 and this action let
                // cancelAlarmStop build a matching PendingIntent.
                case "com.jalbebex.citilux.action.ALARM_SCHEDULE_STOP":
                    long alarmStopMillis = intent.getLongExtra("alarm_stop_delay", 0);
                    // Setup pending stop intent
                    AlarmManager alarmManagerStop = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pendingIntentStop;
                    Intent intentAlarmStop = new Intent(this, PlaybackService.class);
                    intentAlarmStop.setAction("com.jalbebex.citilux.action.ALARM_STOP_BY_TIMEOUT");
                    pendingIntentStop = PendingIntent.getService(this, 223, intentAlarmStop, PendingIntent.FLAG_UPDATE_CURRENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManagerStop.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmStopMillis, pendingIntentStop);
                    } else {
                        alarmManagerStop.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmStopMillis, pendingIntentStop);
                    }

                    break;
                // -1 only cancels the current snooze task. Any other value, including 0 when the
                // extra is missing, is stored, replaces the current task with a new one-second
                // tick, and creates the timer if it is needed.
                case "com.jalbebex.citilux.action.ALARM_SNOOZE":
                    long snooze = intent.getLongExtra("snooze_millis", 0);
                    if (snooze != -1) {
                        snoozeMillis = snooze;
                        cancelSnooze();
                        if (snoozeTimer == null) {
                            snoozeTimer = new Timer();
                        }
                        snoozeTask = new PlaybackTickTask(this);
                        snoozeTimer.schedule(snoozeTask, 1000);
                    } else {
                        cancelSnooze();
                    }

                    break;
                // Cancels only the scheduled timeout stop; playback and any snooze are left
                // running.
                case "com.jalbebex.citilux.action.ALARM_STOP":
                    cancelAlarmStop();
                    break;

                // Marks the stop as pending, removes the active-alarm notification, pauses through
                // the controller, and restores the repeat mode saved before the alarm.
                case "com.jalbebex.citilux.action.ALARM_STOP_BY_TIMEOUT":
                    pendingAlarmStop = true;
                    this.intentHelper.getNotificationManager(this.intentHelper.context).cancel(ChannelType.ACTIVE_ALARM.channelId);
                    PlaybackController.getInstance(this).play(PlaybackCommand.PAUSE);
                    persistPlaybackState();
                    break;
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels only the task; the timer stays alive so ALARM_SNOOZE can schedule a new task on it.
     */
    public final void cancelSnooze() {
        if (snoozeTask != null) {
            snoozeTask.cancel();
        }
    }

    /**
     * Builds the same component, action and request code 223 as ALARM_SCHEDULE_STOP, because
     * AlarmManager.cancel removes only an alarm whose PendingIntent matches these.
     */
    public final void cancelAlarmStop() {
        AlarmManager alarmManagerStop = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarmStop = new ActionIntent(this, PlaybackService.class);
        intentAlarmStop.setAction("com.jalbebex.citilux.action.ALARM_STOP_BY_TIMEOUT");
        PendingIntent pendingIntentStop = PendingIntent.getService(
                this, 223, intentAlarmStop, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerStop.cancel(pendingIntentStop);
    }


    /**
     * Undoes onCreate's focus request and receiver registrations, then stops the snooze timer, the
     * position updates, the player and its factory.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        audioManager.abandonAudioFocus(this);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        // de-register ScreenOff event listener
        unregisterReceiver(screenOffReceiver);

        if (snoozeTimer != null) {
            snoozeTimer.cancel();
            snoozeTimer = null;
        }
        // The position updates, the player and its factory end with the service.
        progressHandler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerFactory != null) {
            playerFactory.release();
        }
    }

    /**
     * Releases the previous factory first; prepareTrack has already released that factory's
     * player. If creating the player throws IllegalStateException, the method returns and the
     * player field stays null.
     */
    public final void createPlayer(RepeatMode repeat, boolean stdPlayer) {
        // A new factory is made on every track; the last one goes first, its player already
        // released in prepareTrack.
        if (playerFactory != null) {
            playerFactory.release();
        }
        playerFactory = stdPlayer
                ? new StandardMediaPlayerFactory(getApplicationContext())
                : new OpenSLMediaPlayerFactory(getApplicationContext());
        try {
            player = playerFactory.createMediaPlayer();
        } catch (IllegalStateException e) {
            return;
        }
        // Reset, stream type and prepared listener are all set before prepareTrack supplies the
        // data source, so preparation is started on a fully configured player.
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This is the only link from preparation to playback; a player that never reports prepared
        // is never started.
        player.setOnPreparedListener(mpPrepare -> startPlayback(repeat, mpPrepare));

    }

    /**
     * Returns false while no player exists, so state checks made before the first track, or after
     * a failed creation, are safe from null.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Sends the lock-screen action broadcast only while music is playing; turning the screen off
     * while paused sends nothing.
     */
    public BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying()) {
                Intent intentLockScreen = new Intent();
                intentLockScreen.setAction("com.jalbebex.citilux.lockscreen_action");
                sendBroadcast(intentLockScreen);
            }
        }
    };

    /**
     * Gives bound clients this service instance itself, not a copy, so they act directly on the
     * live queue and player.
     */
    public class PlaybackBinder extends Binder {

        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

}
