package com.jalbebex.citilux.feature;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static View shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown() ? view : null;
    }

    @Test
    public void startsOnTheLampTabAndEachTabButtonShowsItsScreen() {
        AppHarness.startPlaybackService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppHarness.waitFor(() -> false, 300);
        assertNotNull(shown(activity, R.id.color_wheel));

        activity.findViewById(R.id.bluemusic_textview).performClick();
        AppHarness.waitFor(() -> false, 300);
        assertNotNull(shown(activity, R.id.music_pager));
        assertNull(shown(activity, R.id.color_wheel));

        activity.findViewById(R.id.alarms_textview).performClick();
        AppHarness.waitFor(() -> false, 300);
        assertNotNull(shown(activity, R.id.alarm_lists));
        assertNull(shown(activity, R.id.music_pager));

        activity.findViewById(R.id.bluetoothoff_on_textview).performClick();
        AppHarness.waitFor(() -> false, 300);
        assertNotNull(shown(activity, R.id.linear_alarm_name));

        activity.findViewById(R.id.mlihgt_textview).performClick();
        AppHarness.waitFor(() -> false, 300);
        assertTrue(shown(activity, R.id.color_wheel) != null);
        assertNull(shown(activity, R.id.linear_alarm_name));
        controller.pause().stop().destroy();
    }
}
