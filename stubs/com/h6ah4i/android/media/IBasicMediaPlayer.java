/*
 * Stand-in for com.h6ah4i.android.media.IBasicMediaPlayer of the OpenSLMediaPlayer library
 * (com.h6ah4i.android:openslmediaplayer), which no reachable registry serves. It declares only the
 * members this app calls, with the library's signatures.
 */
package com.h6ah4i.android.media;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * Declares a player's calls from data source through asynchronous prepare, playback and seeking to
 * reset and release, plus prepared, completion and error callbacks.
 */
public interface IBasicMediaPlayer {
    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void reset();

    void release();

    void prepareAsync() throws IllegalStateException;

    void seekTo(int msec) throws IllegalStateException;

    boolean isPlaying() throws IllegalStateException;

    int getCurrentPosition();

    int getDuration();

    void setAudioStreamType(int streamtype);

    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IBasicMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IBasicMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IBasicMediaPlayer mp, int what, int extra);
    }
}
