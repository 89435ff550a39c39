package app.ui.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.jalbebex.citilux.feature.LockScreenActivity;

import i.j.a.e_2;

/**
 * Success and failure both start the same BlurTask on the bitmap shown in blurredAlbumArt.
 */
public class WallpaperCaptureCallback implements e_2 {
    public final LockScreenActivity.PlaybackConnection owner;

    @Override
    public void b() {
        // The drawable must be a BitmapDrawable, or this cast throws.
        Bitmap bitmapFull = ((BitmapDrawable) owner.activity.blurredAlbumArt.getDrawable()).getBitmap();
        owner.activity.new BlurTask().execute(bitmapFull);
    }

    @Override
    public void a(Exception e) {
        Bitmap bitmapFull = ((BitmapDrawable) owner.activity.blurredAlbumArt.getDrawable()).getBitmap();
        owner.activity.new BlurTask().execute(bitmapFull);
    }

    public WallpaperCaptureCallback(LockScreenActivity.PlaybackConnection owner) {
        this.owner = owner;
    }
}
