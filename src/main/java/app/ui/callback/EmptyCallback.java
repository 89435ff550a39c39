/*
 * Picasso Callback that ignores both success and failure. Its constructor accepts a
 * PlaybackConnection but stores nothing.
 */
package app.ui.callback;

import com.jalbebex.citilux.feature.LockScreenActivity;

import com.squareup.picasso.Callback;

public class EmptyCallback implements Callback {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(Exception e) {
    }

    public EmptyCallback(LockScreenActivity.PlaybackConnection owner) {
    }
}
