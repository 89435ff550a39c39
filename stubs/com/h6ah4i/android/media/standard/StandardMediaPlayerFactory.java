/*
 * Stand-in for com.h6ah4i.android.media.standard.StandardMediaPlayerFactory of the
 * OpenSLMediaPlayer library (com.h6ah4i.android:openslmediaplayer), which no reachable registry
 * serves. It makes players backed by android.media.MediaPlayer.
 */
package com.h6ah4i.android.media.standard;

import android.content.Context;

import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.IMediaPlayerFactory;

public class StandardMediaPlayerFactory implements IMediaPlayerFactory {
    private final Context context;

    public StandardMediaPlayerFactory(Context context) {
        this.context = context;
    }

    @Override
    public IBasicMediaPlayer createMediaPlayer() {
        return new StandardMediaPlayer(context);
    }

    @Override
    public void release() {
        // holds no audio engine of its own: each player releases its MediaPlayer
    }
}
