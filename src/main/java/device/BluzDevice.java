/*
 * Keeps one serial link to a lamp and guards its socket, its streams and the connected and
 * connecting devices with this object's monitor. connect(device) marks the device as connecting
 * and opens the socket on a worker thread. That thread waits until any older link's output stream
 * has closed, then publishes the new link and saves its address. Disconnect and release take a
 * snapshot of the link and clear it, post onDisconnected when asked to, and close the socket a
 * little later on another thread; the last step of that close wakes any waiting connect.
 */
package device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import bluz.transport.ByteStream;
import bluz.transport.DeviceLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * The link to the lamp: one RFCOMM (serial port profile) socket, which BluzManager reads and writes
 * as its ByteStream, plus discovery for the device screen. Connecting runs on its own thread;
 * Callback and Listener are called on the main thread.
 * <p>
 * Reads block. readByte() reads one byte (0–255) and readShort() two bytes, high byte first, as
 * BluzConnection expects. A failed read closes the link, reports onDisconnected once and throws
 * IllegalStateException, which ends the transceiver's read loop.
 */
public class BluzDevice implements DeviceLink, ByteStream {

    private static final String TAG = "BluzDevice";
    /**
     * The well-known Serial Port Profile UUID, which the socket looks up on the remote device.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String PREFS = "bluz_device";
    private static final String KEY_LAST_ADDRESS = "last_address";
    /**
     * How long to wait before the socket of a dropped link is closed.
     */
    private static final long CLOSE_DELAY_MS = 300;

    public final Context context;
    /** Whether connect() picks the last or a bonded device by itself. */
    public final boolean autoConnect;
    /** Null on hardware without Bluetooth. */
    public BluetoothAdapter bluetoothAdapter;
    public DeviceLink.Listener listener;
    public DeviceLink.Callback callback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothSocket socket;
    private BluetoothDevice connectedDevice;
    private BluetoothDevice connectingDevice;
    private InputStream input;
    private OutputStream output;
    private boolean receiverRegistered;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once into a local, so a release that clears the field between the check and the
            // call cannot lead to a call on null.
            DeviceLink.Listener l = listener;
            if (l == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                l.onDeviceFound(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                l.onScanFinished();
            }
        }
    };

    public BluzDevice(Context context, boolean autoConnect, DeviceLink.Listener listener) {
        this.context = context;
        this.autoConnect = autoConnect;
        this.listener = listener;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setCallback(DeviceLink.Callback callback) {
        this.callback = callback;
    }

    public void setListener(DeviceLink.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void connect() {
        // Without autoConnect, or with Bluetooth off or absent, this does nothing; a caller must
        // then use connect(device).
        if (!autoConnect || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        synchronized (this) {
            if (connectedDevice != null || connectingDevice != null) {
                return;
            }
        }
        // A saved address takes priority over the bonded-device search.
        BluetoothDevice device = getLastDevice();
        if (device == null) {
            device = findBondedLamp();
        }
        if (device != null) {
            connect(device);
        }
    }

    /**
     * Connects to this device, dropping a link to any other one first.
     */
    public void connect(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        synchronized (this) {
            // A repeated request for the current or pending device is ignored, so a double tap
            // starts only one thread.
            if (device.equals(connectedDevice) || device.equals(connectingDevice)) {
                return;
            }
        }
        if (connectedDevice != null) {
            // Reports onDisconnected for the old device and starts closing its socket.
            disconnect(connectedDevice);
        }
        synchronized (this) {
            // Marks the attempt in progress. A later connect(device), disconnect() or release()
            // changes or clears this field, which makes the attempt drop its socket at the end.
            connectingDevice = device;
        }
        // The socket connect blocks, so it runs off the calling thread.
        new Thread(() -> openSocket(device), "BluzDeviceConnect").start();
    }

    private void openSocket(BluetoothDevice device) {
        BluetoothSocket s = null;
        InputStream in;
        OutputStream out;
        try {
            if (bluetoothAdapter != null) {
                // A running scan slows down the RFCOMM connect, so it is stopped first.
                bluetoothAdapter.cancelDiscovery();
            }
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up, or throws IOException.
            s.connect();
            in = s.getInputStream();
            out = s.getOutputStream();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "connect failed: " + device.getAddress(), e);
            // s may still be null here if socket creation threw; close() allows that.
            close(s);
            synchronized (this) {
                if (device.equals(connectingDevice)) {
                    connectingDevice = null;
                }
            }
            return;
        }
        synchronized (this) {
            // output stays non-null until closeSocket has closed the previous socket and called
            // notifyAll. The wait ends early if this attempt has been cancelled.
            while (output != null && device.equals(connectingDevice)) {
                try {
                    // the previous link is still closing
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait; the check below still decides whether this link
                    // is published.
                    break;
                }
            }
            if (!device.equals(connectingDevice)) {
                // released or replaced while connecting
                close(s);
                return;
            }
            // All five fields change under one lock, so getDevice and the check in lost never see
            // half a link.
            connectingDevice = null;
            socket = s;
            input = in;
            output = out;
            connectedDevice = device;
        }
        // The address saved here is what getLastDevice, and therefore the next automatic connect,
        // will use.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_ADDRESS, device.getAddress()).apply();
        Log.i(TAG, "connected: " + device.getAddress());
        mainHandler.post(() -> {
            DeviceLink.Callback c = callback;
            // Skips onConnected if the link was dropped before this posted call ran.
            if (c != null && device.equals(connectedDevice)) {
                c.onConnected(device);
            }
        });
    }

    /** The first bonded lamp-class (headset or hands-free) device; one without a class also fits. */
    private BluetoothDevice findBondedLamp() {
        Set<BluetoothDevice> bonded = bluetoothAdapter.getBondedDevices();
        if (bonded == null) {
            return null;
        }
        // Bonded devices are tried in the set's iteration order, and the first match wins.
        for (BluetoothDevice device : bonded) {
            BluetoothClass cls = device.getBluetoothClass();
            if (cls == null
                    || cls.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || cls.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) {
                return device;
            }
        }
        return null;
    }

    /**
     * The device last connected, kept across starts, or null.
     */
    public BluetoothDevice getLastDevice() {
        String address = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_LAST_ADDRESS, null);
        // An invalid stored address is ignored, because getRemoteDevice would throw
        // IllegalArgumentException for it.
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return bluetoothAdapter.getRemoteDevice(address);
    }

    /**
     * Same as connect(device).
     */
    @Override
    public void setDevice(BluetoothDevice device) {
        connect(device);
    }

    @Override
    public synchronized BluetoothDevice getDevice() {
        return connectedDevice;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return getDevice();
    }

    @Override
    public void disconnect() {
        synchronized (this) {
            // Also cancels a pending connect, even when no link is up yet.
            connectingDevice = null;
        }
        // getDevice() may return null, which disconnect(device) ignores.
        disconnect(getDevice());
    }

    /**
     * Closes the link if it is to this device and reports onDisconnected.
     */
    public void disconnect(BluetoothDevice device) {
        synchronized (this) {
            // A device other than the connected one is ignored, so a stale call cannot drop a
            // newer link.
            if (device == null || !device.equals(connectedDevice)) {
                return;
            }
        }
        closeLink(true);
    }

    @Override
    public void startDiscovery() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Registered only once; release() unregisters it.
            context.registerReceiver(discoveryReceiver, filter);
            receiverRegistered = true;
        }
        boolean started = false;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Cancelling first restarts a scan that is already running.
            bluetoothAdapter.cancelDiscovery();
            started = bluetoothAdapter.startDiscovery();
        }
        // When no scan could start, onScanFinished is still posted so the listener is not left
        // waiting.
        if (!started) {
            mainHandler.post(() -> {
                DeviceLink.Listener l = listener;
                if (l != null) {
                    l.onScanFinished();
                }
            });
        }
    }

    @Override
    public void release() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (receiverRegistered) {
            context.unregisterReceiver(discoveryReceiver);
            receiverRegistered = false;
        }
        // Cleared before closeLink runs, so this close reports nothing to anyone.
        callback = null;
        listener = null;
        synchronized (this) {
            connectingDevice = null;
        }
        // With false, no onDisconnected is posted.
        closeLink(false);
    }

    private void closeLink(boolean notify) {
        BluetoothSocket s;
        BluetoothDevice device;
        OutputStream out;
        synchronized (this) {
            // The snapshot and clearing happen under the lock, and the close happens outside it,
            // so the lock is never held through the sleep or the socket close.
            s = socket;
            device = connectedDevice;
            out = output;
            socket = null;
            connectedDevice = null;
            // A release keeps the reader on its stream until the socket closes, so a frame still
            // arriving does not stop the link before the manager's goodbye has gone out.
            if (notify) {
                input = null;
            }
        }
        // A notifying call with no connected device also ends up here, so nothing is reported.
        if (!notify || device == null) {
            // MainActivity.onDestroy releases the manager (0x5301) right after the link
            closeLater(s, out);
            return;
        }
        Log.i(TAG, "disconnected: " + device.getAddress());
        mainHandler.post(() -> {
            DeviceLink.Callback c = callback;
            if (c != null) {
                c.onDisconnected(device);
            }
            // On the notifying path, the socket is closed only after onDisconnected has run on the
            // main thread.
            closeLater(s, out);
        });
    }

    /**
     * The goodbye a released manager sends (0x5301) is written on the manager's writer thread,
     * so the socket closes a moment later; a new link waits for that (openSocket).
     */
    private void closeLater(BluetoothSocket s, OutputStream out) {
        new Thread(() -> {
            try {
                Thread.sleep(CLOSE_DELAY_MS);
            } catch (InterruptedException e) {
                // close now
            }
            // This runs at least CLOSE_DELAY_MS, 300 ms, after the drop, unless the thread is
            // interrupted.
            closeSocket(s, out);
        }, "BluzDeviceClose").start();
    }

    private void closeSocket(BluetoothSocket s, OutputStream out) {
        close(s);
        synchronized (this) {
            // output is cleared only if it is still this link's stream; notifyAll then wakes an
            // openSocket that is waiting for it.
            if (output == out) {
                output = null;
                notifyAll();
            }
        }
    }

    private static void close(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }

    /** Closes the link if the failed stream is still the current one; the caller throws the result. */
    private IllegalStateException lost(InputStream in, Exception cause) {
        boolean current;
        synchronized (this) {
            // Only a failure on the stream that is still current closes the link. closeLink(true)
            // sets input to null, so later failures on the old stream do not report onDisconnected
            // again.
            current = in != null && in == input;
        }
        if (current) {
            closeLink(true);
        }
        return new IllegalStateException("link lost", cause);
    }

    // ---- ByteStream ----

    @Override
    public void write(byte[] buf) throws IOException {
        // Fails with IOException while no link is up, instead of dropping the bytes.
        OutputStream out = output;
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(buf);
    }

    @Override
    public void flush() throws IOException {
        // Without a link, flush does nothing.
        OutputStream out = output;
        if (out != null) {
            out.flush();
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        InputStream in = input;
        int done = 0;
        try {
            // Loops because a socket read may return fewer bytes than asked for. For example, with
            // 4 asked, reads of 3 then 1 bytes return 4.
            while (in != null && done < byteCount) {
                int n = in.read(buffer, byteOffset + done, byteCount - done);
                // -1 means the stream has ended; the short count check below then throws.
                if (n < 0) {
                    break;
                }
                done += n;
            }
        } catch (IOException e) {
            throw lost(in, e);
        }
        // Having no stream counts as a failure too: done stays 0, and lost closes nothing because
        // in is null. A byteCount of 0 returns 0.
        if (done < byteCount) {
            throw lost(in, null);
        }
        return done;
    }

    @Override
    public int readByte() {
        InputStream in = input;
        int b = -1;
        try {
            if (in != null) {
                // read() blocks for one byte and returns 0..255, or -1 at the end of the stream.
                b = in.read();
            }
        } catch (IOException e) {
            throw lost(in, e);
        }
        if (b < 0) {
            throw lost(in, null);
        }
        return b;
    }

    @Override
    public short readShort() {
        // The high byte is read in its own statement, so it is always read first. For example,
        // 0x12 then 0x34 gives 0x1234, and 0xFF then 0x00 gives -256 after the cast to short.
        int high = readByte();
        return (short) (high << 8 | readByte());
    }
}
