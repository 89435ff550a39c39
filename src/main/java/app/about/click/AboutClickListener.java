/*
 * Shares one stateless click handler through the static INSTANCE, and each click forwards the
 * clicked view to AboutFragment.triggerTestCrash.
 */
package app.about.click;

import android.view.View;

import com.jalbebex.citilux.feature.settings.about.AboutFragment;

public final class AboutClickListener implements View.OnClickListener {
    private AboutClickListener() { }

    public static final AboutClickListener INSTANCE = new AboutClickListener();

    @Override
    public final void onClick(View view) {
        AboutFragment.triggerTestCrash(view);
    }
}
