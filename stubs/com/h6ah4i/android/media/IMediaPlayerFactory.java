/*
 * Stand-in for com.h6ah4i.android.media.IMediaPlayerFactory of the OpenSLMediaPlayer library
 * (com.h6ah4i.android:openslmediaplayer), which no reachable registry serves. Only the members this
 * app calls.
 */
package com.h6ah4i.android.media;

public interface IMediaPlayerFactory {
    IBasicMediaPlayer createMediaPlayer() throws IllegalStateException;

    /** Frees what the factory holds; its players must be released first. */
    void release();
}
