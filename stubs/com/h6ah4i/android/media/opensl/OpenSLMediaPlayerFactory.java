/*
 * Stand-in for com.h6ah4i.android.media.opensl.OpenSLMediaPlayerFactory of the OpenSLMediaPlayer
 * library (com.h6ah4i.android:openslmediaplayer), which no reachable registry serves. The library
 * plays through its native OpenSL ES engine; this stand-in hands every call on to
 * android.media.MediaPlayer instead.
 */
package com.h6ah4i.android.media.opensl;

import android.content.Context;

import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.IMediaPlayerFactory;
import com.h6ah4i.android.media.standard.StandardMediaPlayer;

public class OpenSLMediaPlayerFactory implements IMediaPlayerFactory {
    private final Context context;

    public OpenSLMediaPlayerFactory(Context context) {
        this.context = context;
    }

    @Override
    public IBasicMediaPlayer createMediaPlayer() {
        // Always a new MediaPlayer-backed player, where the library's factory makes players of its
        // native OpenSL engine.
        return new StandardMediaPlayer(context);
    }

    @Override
    public void release() {
        // holds no audio engine of its own: each player releases its MediaPlayer
    }
}
