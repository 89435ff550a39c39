/*
 * End-to-end Robolectric tests. Each one launches MainActivity with AppHarness's bonded lamp and
 * drives it through views, broadcasts and socket events. AppHarness.lamp records every key it
 * receives, and the tests poll it with AppHarness.waitFor until a state is reached. Keys such as
 * 0x5182 in received serve as the sign that connection set-up has finished. The static
 * AppHarness.lamp and MainActivity.bluzManager carry state between tests, so tearDown resets them.
 */
package bluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import java.lang.reflect.Proxy;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalbebex.citilux.AppHarness;
import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.settings.bluetooth.ScanFragment;
import com.jalbebex.citilux.service.PlaybackService;
import com.h6ah4i.android.media.IBasicMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.alarm.model.LightState;
import app.alarm.model.PlaybackCommand;
import bluz.manager.BluzManager;
import device.BluzDevice;
import standin.StandInLamp;

/** The lamp link's jobs, run the way a user runs them: MainActivity against the stand-in lamp. */
@RunWith(RobolectricTestRunner.class)
public class BluzJobsTest {

    /**
     * Kept so tearDown can close the activity; a test that destroys it itself sets this to null.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The running PlaybackService, whose player a test swaps to simulate playing music.
     */
    private PlaybackService music;

    /** Launches the app with the lamp bonded and waits until the manager is ready (light state asked). */
    private MainActivity startReady() {
        // Bonding comes before the activity is built so that MainActivity finds the lamp when it
        // starts.
        AppHarness.bondLamp();
        music = AppHarness.startPlaybackService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 5 s for the lamp to receive 0x5182, the last step of connection set-up.
        assertTrue(AppHarness.waitFor(() -> AppHarness.lamp != null && AppHarness.lamp.received.contains(0x5182), 5000));
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Cleared so the next test's waits cannot match a lamp left from this one.
        AppHarness.lamp = null;
    }

    @Test
    public void connectsAndGetsReady() {
        MainActivity activity = startReady();
        StandInLamp lamp = AppHarness.lamp;
        // The very first key a fresh manager sends is 0x5102, as BluzRulesTest also shows.
        assertEquals(0x5102, (int) lamp.received.get(0));
        // 0x5300 must reach the lamp before 0x5187.
        assertTrue(lamp.received.indexOf(0x5300) < lamp.received.indexOf(0x5187));
        // The lamp must have been sent a clock during set-up.
        assertTrue(lamp.clock != null && lamp.clock[0] >= 2024);
        assertEquals(AppHarness.LAMP_NAME, activity.connectedDeviceName);
        Application app = RuntimeEnvironment.getApplication();
        // Connecting also broadcasts a pause command to other music players.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.bluetooth.music.musicservicecommand".equals(i.getAction()) && "pause".equals(i.getStringExtra("command"))));
    }

    @Test
    public void statusPollReachesTheManager() {
        startReady();
        // The lamp's values change after set-up, so only the periodic status poll can carry them
        // to the manager.
        AppHarness.lamp.volume = 9;
        AppHarness.lamp.mode = 4;
        BluzManager manager = MainActivity.bluzManager;
        assertTrue(AppHarness.waitFor(() -> manager.volume == 9 && manager.mode == 4, 5000));
        // The polled volume is mirrored into LightState, and the mode into
        // MainActivity.selectedMusicIndex.
        assertEquals(9, LightState.volume);
        assertEquals(4, MainActivity.selectedMusicIndex);
        assertEquals(StandInLamp.MAX_VOLUME, manager.maxVolume);
    }

    @Test
    public void deviceScreenListsFoundDevicesAndConnectsOnTap() {
        MainActivity activity = startReady();
        StandInLamp first = AppHarness.lamp;
        // Two taps open the device screen; waitFor(() -> false, 200) is a plain 200 ms pause for
        // the other threads.
        activity.findViewById(R.id.bluetoothoff_on_textview).performClick();
        AppHarness.waitFor(() -> false, 200);
        activity.findViewById(R.id.linear_alarm_name).performClick();
        AppHarness.waitFor(() -> false, 200);
        ScanFragment screen = (ScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Opening the screen starts discovery on its own.
        assertTrue(adapter.isDiscovering());

        // pull to refresh: the screen's refresh listener scans again
        SwipeRefreshLayout refresh = activity.findViewById(R.id.start_refresh);
        // Discovery is stopped first, so the next check proves that onRefresh itself restarted it.
        adapter.cancelDiscovery();
        refresh.setRefreshing(true);
        screen.onRefresh();
        assertTrue(adapter.isDiscovering());

        BluetoothDevice headset = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Other Lamp");
        // BluetoothClass has no public constructor, so one is read back from a parcel holding the
        // handsfree class value.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
        parcel.setDataPosition(0);
        shadowOf(headset).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        // Delivers the found device and the end of discovery as the system would; the end of
        // discovery also stops the refresh spinner.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHarness.waitFor(() -> false, 200);
        ListView list = activity.findViewById(R.id.fragment_bluetooth_list);
        // Two rows: the lamp already connected and the newly found device.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppHarness.texts(list).contains("Other Lamp"));
        assertFalse(refresh.isRefreshing());

        // Tapping row 1 must switch the link: the name changes, a new lamp object appears and
        // finishes set-up, and the first one is released.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(AppHarness.waitFor(() -> "Other Lamp".equals(activity.connectedDeviceName)
                && AppHarness.lamp != first && AppHarness.lamp.received.contains(0x5182), 5000));
        assertTrue(first.released);
        assertEquals(headset, activity.getAdapter().getConnectedDevice());
    }

    @Test
    public void disconnectDialogOkDisconnects() {
        MainActivity activity = startReady();
        BluzManager manager = MainActivity.bluzManager;
        activity.findViewById(R.id.bluetoothoff_on_textview).performClick();
        AppHarness.waitFor(() -> false, 200);
        activity.findViewById(R.id.linear_alarm_name).performClick();
        AppHarness.waitFor(() -> false, 200);
        ListView list = activity.findViewById(R.id.fragment_bluetooth_list);
        // The connected lamp's row has state 11 before the long press.
        assertEquals(11, ((app.bluetooth.devices.DeviceListAdapter.DeviceItem) list.getItemAtPosition(0)).state);
        // A long press opens the disconnect dialog; confirming it releases the lamp, clears the
        // static manager and stops its poll.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(AppHarness.waitFor(() -> AppHarness.lamp.released, 3000));
        assertNull(MainActivity.bluzManager);
        assertFalse(manager.pollEnabled);
        assertNull(activity.getAdapter().getConnectedDevice());
    }

    @Test
    public void lostLinkReleasesTheManagerAndDestroyReleasesTheLink() throws Exception {
        MainActivity activity = startReady();
        BluzManager manager = MainActivity.bluzManager;
        // music is playing
        music.player = (IBasicMediaPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IBasicMediaPlayer.class}, (proxy, method, args) -> method.getName().equals("isPlaying"));
        // Closing the socket's input feeder ends the stream the link reads, which acts as a lost
        // link.
        BluetoothSocket socket = ReflectionHelpers.getField(activity.getAdapter(), "socket");
        shadowOf(socket).getInputStreamFeeder().close();
        assertTrue(AppHarness.waitFor(() -> MainActivity.bluzManager == null, 3000));
        music.player = null;
        // Losing the link while music plays starts the playback service with the PAUSE code.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(i ->
                i.getIntExtra("playback_mode", -1) == PlaybackCommand.PAUSE.code));
        assertFalse(manager.pollEnabled);
        // The released manager's power state falls back to -1.
        assertEquals(-1, manager.powerState);

        // reconnects on resume; destroying the activity then says goodbye and releases the link
        StandInLamp lost = AppHarness.lamp;
        // Resuming reconnects to a new lamp object, which must finish set-up again.
        controller.pause().resume();
        assertTrue(AppHarness.waitFor(() -> AppHarness.lamp != lost && AppHarness.lamp.received.contains(0x5182), 5000));
        StandInLamp lamp = AppHarness.lamp;
        BluzDevice link = (BluzDevice) activity.getAdapter();
        // Destroyed here, so controller is set to null to keep tearDown from destroying it twice.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(AppHarness.waitFor(() -> lamp.released, 3000));
        assertNull(link.getConnectedDevice());
        assertNull(MainActivity.bluzManager);
        // and lets the playback service go
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.playbackConnection));
    }
}
