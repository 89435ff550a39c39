/*
 * Connects the app under Robolectric to StandInLamp objects and reads back what it shows. When
 * installed as shadows, LampDeviceShadow starts a new StandInLamp on its own daemon thread for
 * every RFCOMM socket the app opens, publishes it in lamp and lights it from lampLight if that is
 * set, while EqualizerShadow answers the equalizer queries the host shadow cannot. bondLamp and
 * startPlaybackService must run before the activity is built, so it finds a bonded device and a
 * bindable service. waitFor then turns the main looper while the lamp thread answers, and texts
 * and screenshot read the result.
 */
package com.jalbebex.citilux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEqualizer;

import com.jalbebex.citilux.service.PlaybackService;

import standin.StandInLamp;

/** Joins the app to the stand-in lamp under Robolectric, and reads what the screen shows. */
public final class AppHarness {

    /**
     * The address the bonded device is created under and the name it reports; the settings test
     * looks for LAMP_NAME on screen.
     */
    public static final String LAMP_ADDRESS = "00:11:22:33:44:55";
    public static final String LAMP_NAME = "Citilux Lamp";

    /** The stand-in lamp behind the last RFCOMM socket the app opened. */
    public static volatile StandInLamp lamp;
    /** The light (colour word, state word) the next lamp the app connects to is lit with; null: the stand-in's own. */
    public static volatile int[] lampLight;

    /**
     * Only static members; never instantiated.
     */
    private AppHarness() {
    }

    /** Every RFCOMM socket the app opens is answered by a new stand-in lamp. */
    @Implements(BluetoothDevice.class)
    public static class LampDeviceShadow extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // a socket of its own for each connection (the shadow's own is shared by all)
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            // The extracted shadow owns the socket's two pipes: bytes the app writes land in the
            // output-stream sink, which StandInLamp reads, and bytes StandInLamp pushes into the
            // input-stream feeder are what the app reads.
            ShadowBluetoothSocket shadow = Shadow.extract(socket);
            StandInLamp standIn = new StandInLamp(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
            // lampLight is read here, at connect time, so changing it later affects only the next
            // connection, as the read-back test does after dropping the link.
            if (lampLight != null) {
                standIn.lightColor = lampLight[0];
                standIn.lightState = lampLight[1];
            }
            // Published before the thread starts, so a waiter that sees a non-null lamp has this
            // connection's lamp; each later connection replaces it.
            lamp = standIn;
            Thread thread = new Thread(standIn, "StandInLamp");
            // A daemon thread, so a lamp left blocked on its pipe never keeps the JVM alive after
            // the run.
            thread.setDaemon(true);
            thread.start();
            return socket;
        }
    }

    /**
     * The host's equalizer knows only its band count; a device's also answers the level range, the
     * band levels and the centre frequencies.
     */
    @Implements(Equalizer.class)
    public static class EqualizerShadow extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The key holds the parameter id as its first int and, for per-band queries, the band
            // index as its second; reading through a duplicate in native order leaves the caller's
            // buffer position and byte order untouched.
            ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (key.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Level range: two shorts, -1500 and 1500, rewound so the caller reads from
                    // the start.
                    return Optional.of(value.putShort((short) -1500).putShort((short) 1500).rewind());
                case Equalizer.PARAM_BAND_LEVEL:
                    // Band level: two zero bytes, so every band reads as level 0.
                    return Optional.of(ByteBuffer.allocate(2));
                case Equalizer.PARAM_CENTER_FREQ:
                    // The centre frequency grows fourfold per band: band 0 gives 60000, band 1
                    // gives 60000 << 2 = 240000, band 2 gives 960000.
                    return Optional.of(value.putInt(60000 << (2 * key.getInt(4))).rewind());
                default:
                    // Every other parameter, such as the band count, falls back to
                    // ShadowEqualizer.
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    /** Binding to the playback service hands the app a running service, as on a device. */
    public static PlaybackService startPlaybackService() {
        // Only create() runs on the controller; the service is never started or bound through it.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the service's own binder for its component name, so the app's bindService
        // connects straight to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(new Intent(app, PlaybackService.class)));
        return service.get();
    }

    /** Bluetooth on, with the lamp bonded. */
    public static BluetoothDevice bondLamp() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(LAMP_ADDRESS);
        shadowOf(device).setName(LAMP_NAME);
        // Exactly one bonded device, so the app's bonded list always holds just the lamp.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Runs the main looper, and lets the link's threads work, until the condition holds or time runs out. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, while each pass advances the looper clock by 100 ms and
        // then sleeps 20 ms of real time, so looper time can run several times faster than the
        // budget; the condition is checked at least once, even for millis 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time had run out.
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The texts of the shown TextViews, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the rest come in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void screenshot(View view, String file) throws IOException {
        // createBitmap rejects zero sizes, so a view not yet laid out still yields a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
