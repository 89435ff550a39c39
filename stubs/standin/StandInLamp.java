/*
 * Stand-in for the lamp, a Bluetooth device that cannot be had here: it answers the app's frames as
 * the lamp does and keeps what the app sets (see the class comment).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the lamp (a device that can't be had here). It reads the app's frames from the
 * lamp's end of the RFCOMM socket and answers the way the app's protocol expects: the queries it
 * knows (0x51xx) are answered by 0x41xx, and of the set keys (0x53xx) only 0x5383 is acknowledged,
 * by a header-only 0x5283. It keeps what the app sets (light, clock, speaker volume, mode) so that
 * a test or a run can read it.
 * <p>
 * Frame: 0x01 0xFE, flag, sequence, key (high byte first), total length with the 16-byte header
 * (low byte first), arg1 and arg2 (little-endian ints), then the data padded to a multiple of 4.
 */
public class StandInLamp implements Runnable {

    /** Feature bits answered to 0x5102 (bit 4, music folders, clear). */
    public static final int FEATURES = 0x104C3;
    public static final int MAX_VOLUME = 31;

    private static final int[][] MODE_KEYS = {{0, 0x500A}, {1, 0x500F}, {2, 0x5010}, {3, 0x500C},
            {4, 0x500D}, {5, 0x5015}, {8, 0x500E}, {9, 0x5012}, {10, 0x5011}, {13, 0x5013}, {21, 0x5014}};

    private final InputStream fromApp;
    private final OutputStream toApp;

    /** Last light frame (0x5383): colour word and the yellow/light/mode word. */
    public volatile int lightColor = 0x00FFFFFF;
    public volatile int lightState = 0x50;
    public volatile int volume = 15;
    public volatile int mode;
    /** Clock set by 0x5300 with argument 0: year, month, day, hour, minute, second. */
    public volatile int[] clock;
    public volatile boolean released;
    /** Every key received, in order. */
    public final java.util.List<Integer> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StandInLamp(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /** Serves frames until the app's side closes. */
    @Override
    public void run() {
        try {
            byte[] header = new byte[14];
            int previous = -1;
            for (int b; (b = fromApp.read()) >= 0; previous = b) {
                if (previous != 0x01 || b != 0xFE) {
                    continue;
                }
                // flag, sequence, key, length, arg1, arg2
                if (!readFully(header, 14)) {
                    return;
                }
                int key = (header[2] & 0xff) << 8 | (header[3] & 0xff);
                int length = (header[4] & 0xff) | (header[5] & 0xff) << 8;
                int arg1 = readInt(header, 6);
                int arg2 = readInt(header, 10);
                byte[] data = new byte[Math.max(0, length - 16)];
                if (!readFully(data, data.length)) {
                    return;
                }
                received.add(key);
                answer(key, arg1, arg2, data);
                b = -1;
            }
        } catch (IOException e) {
            // the app's end is gone
        }
    }

    private boolean readFully(byte[] buffer, int count) throws IOException {
        int done = 0;
        while (done < count) {
            int n = fromApp.read(buffer, done, count - done);
            if (n < 0) {
                return false;
            }
            done += n;
        }
        return true;
    }

    private void answer(int key, int arg1, int arg2, byte[] data) throws IOException {
        switch (key) {
            case 0x5102:
                send(0x4102, FEATURES, 0, null);
                break;
            case 0x5100:
                send(0x4100, 0, 0, status());
                break;
            case 0x5187:
                send(0x4187, 0, 0, null);
                break;
            case 0x5182:
                send(0x4182, lightColor, lightState, null);
                break;
            case 0x5383:
                lightColor = arg1;
                lightState = arg2;
                send(0x5283, 0, 0, null);
                break;
            case 0x5300:
                if (arg1 == 1) {
                    volume = arg2;
                } else if (data.length >= 7) {
                    clock = new int[]{(data[0] & 0xff) | (data[1] & 0xff) << 8, data[2], data[3], data[4], data[5], data[6]};
                }
                break;
            case 0x5301:
                released = true;
                break;
            default:
                for (int[] modeKey : MODE_KEYS) {
                    if (modeKey[1] == key) {
                        mode = modeKey[0];
                    }
                }
                break;
        }
    }

    /** The 24-byte status: volume, maximum volume, and the mode at 14 (the app's ExtendedHeader). */
    private byte[] status() {
        byte[] status = new byte[24];
        status[0] = (byte) volume;
        status[1] = (byte) MAX_VOLUME;
        status[14] = (byte) mode;
        return status;
    }

    private synchronized void send(int key, int arg1, int arg2, byte[] data) throws IOException {
        int length = 16 + (data == null ? 0 : data.length);
        length = (length + 3) & ~3;
        ByteArrayOutputStream frame = new ByteArrayOutputStream(length);
        frame.write(0x01);
        frame.write(0xFE);
        frame.write(0x1C);
        frame.write(0);
        frame.write(key >> 8);
        frame.write(key);
        frame.write(length);
        frame.write(length >> 8);
        writeInt(frame, arg1);
        writeInt(frame, arg2);
        if (data != null) {
            frame.write(data);
        }
        while (frame.size() < length) {
            frame.write(0);
        }
        toApp.write(frame.toByteArray());
        toApp.flush();
    }

    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8
                | (buffer[offset + 2] & 0xff) << 16 | (buffer[offset + 3] & 0xff) << 24;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
