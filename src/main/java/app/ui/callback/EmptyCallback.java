package app.ui.callback;

import com.jalbebex.citilux.feature.LockScreenActivity;

import i.j.a.e_2;

/**
 * Both callbacks do nothing; the owner argument is accepted but not kept.
 */
public class EmptyCallback implements e_2 {
    @Override
    public void b() {

    }

    @Override
    public void a(Exception e) {
    }

    public EmptyCallback(LockScreenActivity.PlaybackConnection owner) {
    }
}
