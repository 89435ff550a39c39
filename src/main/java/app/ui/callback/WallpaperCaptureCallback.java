/*
 * Picasso Callback that holds a PlaybackConnection and reaches its activity's blurredAlbumArt
 * view. The casts assume that view holds a BitmapDrawable. Its bitmap is passed to a new instance
 * of the activity's inner BlurAlbumTask.
 */
package app.ui.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalbebex.citilux.feature.LockScreenActivity;

import com.squareup.picasso.Callback;

/**
 * Success and failure both start the same BlurAlbumTask on the bitmap shown in blurredAlbumArt.
 */
public class WallpaperCaptureCallback implements Callback {
    public final LockScreenActivity.PlaybackConnection owner;

    @Override
    public void onSuccess() {
        Bitmap bitmapFull = ((BitmapDrawable) owner.activity.blurredAlbumArt.getDrawable()).getBitmap();
        owner.activity.new BlurAlbumTask().execute(bitmapFull);
    }

    @Override
    public void onError(Exception e) {
        // This runs even when loading failed, so it blurs whatever drawable the view holds at that
        // moment.
        Bitmap bitmapFull = ((BitmapDrawable) owner.activity.blurredAlbumArt.getDrawable()).getBitmap();
        owner.activity.new BlurAlbumTask().execute(bitmapFull);
    }

    public WallpaperCaptureCallback(LockScreenActivity.PlaybackConnection owner) {
        this.owner = owner;
    }
}
