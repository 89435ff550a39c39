/*
 * Stand-in for com.h6ah4i.android.media.standard.StandardMediaPlayer of the OpenSLMediaPlayer
 * library (com.h6ah4i.android:openslmediaplayer), which no reachable registry serves. Every call is
 * handed on to an android.media.MediaPlayer, as the library's standard player does.
 */
package com.h6ah4i.android.media.standard;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.h6ah4i.android.media.IBasicMediaPlayer;

import java.io.IOException;

/**
 * Forwards each call to one android.media.MediaPlayer made in the constructor, whose context
 * argument goes unused; listener setters wrap callbacks to hand back this wrapper instead of the
 * inner player, and null clears them.
 */
public class StandardMediaPlayer implements IBasicMediaPlayer {
    private final MediaPlayer player;

    public StandardMediaPlayer(Context context) {
        player = new MediaPlayer();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }
}
