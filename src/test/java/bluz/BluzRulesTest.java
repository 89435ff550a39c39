/*
 * Tests of the frame rules against the app's own link. Wire swaps BluzDevice's socket streams by
 * reflection: the test pushes lamp bytes into a blocking queue, and each write the app makes lands
 * whole in another queue. Each test traces exact bytes through the header layout of
 * LampController.buildPacket, checking segmentation with acknowledgement and resend, and the
 * feature and folder start-up of BluzManager.
 */
package bluz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.jalbebex.citilux.AppHarness;

import bluz.manager.BluzManager;
import device.BluzDevice;

/** The frame rules the lamp link rests on, with the test playing the lamp on the link's streams. */
@RunWith(RobolectricTestRunner.class)
public class BluzRulesTest {

    /** The app's link with its socket streams replaced: bytes the lamp sends, and each packet the app writes. */
    private static final class Wire {
        /**
         * Holds ints, not bytes, so the reader can return them as stream values 0..255 without
         * sign trouble.
         */
        final LinkedBlockingQueue<Integer> toApp = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> fromApp = new LinkedBlockingQueue<>();
        final BluzDevice link = new BluzDevice(RuntimeEnvironment.getApplication(), false, null);

        Wire() {
            // read blocks until the test supplies a byte; an interrupt ends the stream with -1.
            ReflectionHelpers.setField(link, "input", new InputStream() {
                @Override
                public int read() {
                    try {
                        return toApp.take();
                    } catch (InterruptedException e) {
                        return -1;
                    }
                }
            });
            // Each write call is captured as one array, so next returns exactly one packet only if
            // the link writes a packet in a single call.
            ReflectionHelpers.setField(link, "output", new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    // Copied because the caller may reuse its buffer after writing.
                    fromApp.add(Arrays.copyOfRange(b, off, off + len));
                }
            });
        }

        void lamp(int... bytes) {
            for (int b : bytes) {
                // Masking turns signed values, like the record bytes at the folder step, into
                // valid stream bytes 0..255.
                toApp.add(b & 0xff);
            }
        }

        byte[] next(long millis) throws InterruptedException {
            // Returns null when nothing is written within the timeout.
            return fromApp.poll(millis, TimeUnit.MILLISECONDS);
        }
    }

    private static int key(byte[] packet) {
        // The key sits in bytes 4 and 5, high byte first.
        return (packet[4] & 0xff) << 8 | (packet[5] & 0xff);
    }

    @Test
    public void headerKeyIsHighByteFirstLengthAndArgumentsLowByteFirst() throws Exception {
        Wire wire = new Wire();
        BluzTransceiver transceiver = new BluzTransceiver(wire.link);
        // Five data bytes plus the 16-byte header give 21, padded to 24. Arg1 0x11223344 goes out
        // as 44 33 22 11, and arg2 0x00807F50 as 50 7F 80 00.
        transceiver.sendCommand(0x5383, 0x11223344, 0x00807F50, new byte[]{1, 2, 3, 4, 5});
        byte[] sent = wire.next(2000);
        assertArrayEquals(new byte[]{1, (byte) 0xFE, 0, 0, 0x53, (byte) 0x83, 24, 0, 0x44, 0x33, 0x22, 0x11,
                0x50, 0x7F, (byte) 0x80, 0, 1, 2, 3, 4, 5, 0, 0, 0}, sent);

        AtomicReference<Object[]> got = new AtomicReference<>();
        transceiver.supportListener = (key, arg1, arg2, data) -> got.set(new Object[]{key, arg1, arg2, data});
        // a stray byte, then 0x4102 with a 4-byte payload
        wire.lamp(0x00, 0x01, 0xFE, 0x1C, 0x00, 0x41, 0x02, 20, 0, 0xC3, 0x04, 0x01, 0x00, 0x02, 0, 0, 0x80,
                0xAA, 0xBB, 0xCC, 0xDD);
        assertTrue(AppHarness.waitFor(() -> got.get() != null, 2000));
        assertEquals(0x4102, got.get()[0]);
        assertEquals(0x104C3, got.get()[1]);
        assertEquals(0x80000002, got.get()[2]);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD}, (byte[]) got.get()[3]);
    }

    @Test
    public void payloadOf600BytesOrMoreGoesInAcknowledgedSegments() throws Exception {
        Wire wire = new Wire();
        BluzTransceiver transceiver = new BluzTransceiver(wire.link);
        byte[] data = new byte[1001];
        // A position-dependent pattern, so a chunk taken from the wrong offset would not match.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        transceiver.sendCommand(0x5300, 7, 9, data);
        byte[] first = wire.next(2000);
        // The first segment carries 600 data bytes: 616 bytes in all, flag 0x14, sequence 0, and
        // length 68 02 = 616.
        assertEquals(616, first.length);
        assertArrayEquals(new byte[]{1, (byte) 0xFE, 0x14, 0, 0x53, 0x00, 0x68, 0x02, 7, 0, 0, 0, 9, 0, 0, 0},
                Arrays.copyOf(first, 16));
        assertArrayEquals(Arrays.copyOf(data, 600), Arrays.copyOfRange(first, 16, 616));
        // no ack within 500 ms: the same chunk again
        assertArrayEquals(first, wire.next(1500));

        // A header-only 0x5200 frame from the lamp acknowledges a segment.
        int[] ack = {0x01, 0xFE, 0x1C, 0x00, 0x52, 0x00, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        wire.lamp(ack);
        byte[] last = wire.next(2000);
        // The remaining 401 bytes give 417, padded to 420 = 0x01A4. This last segment carries flag
        // 0x1C, sequence 1 and arg1 1.
        assertEquals(420, last.length);
        assertArrayEquals(new byte[]{1, (byte) 0xFE, 0x1C, 1, 0x53, 0x00, (byte) 0xA4, 0x01, 1, 0, 0, 0, 0, 0, 0, 0},
                Arrays.copyOf(last, 16));
        assertArrayEquals(Arrays.copyOfRange(data, 600, 1001), Arrays.copyOfRange(last, 16, 417));

        // once the last chunk is acknowledged nothing more goes out, and the link still sends
        wire.lamp(ack);
        // After the last acknowledgement no further resend may come within 1200 ms.
        assertNull(wire.next(1200));
        // Finishing a segmented send must leave the connection running, so a plain command still
        // goes out.
        assertTrue(transceiver.connection.running);
        transceiver.sendSimpleCommand(0x5100);
        assertEquals(0x5100, key(wire.next(2000)));
    }

    @Test
    public void featureAnswerWithFolderBitAsksForFoldersBeforeReady() throws Exception {
        Wire wire = new Wire();
        AtomicInteger ready = new AtomicInteger();
        // Creating the manager sends 0x5102 at once; ready counts how often the ready callback
        // runs.
        BluzManager manager = new BluzManager(wire.link, ready::incrementAndGet);
        byte[] query = wire.next(2000);
        assertEquals(0x5102, key(query));

        // features: bits 4 (music folders) and 31 in arg1, bit 33 in arg2
        wire.lamp(0x01, 0xFE, 0x1C, 0x00, 0x41, 0x02, 16, 0, 0x10, 0, 0, 0x80, 0x02, 0, 0, 0);
        // The music-folder bit makes the manager ask for folders with 0x5103 before it reports
        // ready.
        assertEquals(0x5103, key(wire.next(2000)));
        assertTrue(manager.isFeatureSupported(31));
        assertTrue(manager.isFeatureSupported(33));
        assertFalse("bit 31 of the low half is no high-half bit", manager.isFeatureSupported(34));
        AppHarness.waitFor(() -> false, 300);
        // After a 300 ms pause, ready still has not fired while the folder answer is pending.
        assertEquals(0, ready.get());

        // two 32-byte folder records: [b0, encoding, 30-byte name]; UTF-8 and UTF-16LE
        byte[] records = new byte[64];
        // Byte 1 of each record is its encoding: 3 for UTF-8 and 1 for UTF-16LE. The rest of the
        // 30-byte names stays zero.
        records[1] = 3;
        System.arraycopy("Rock".getBytes(StandardCharsets.UTF_8), 0, records, 2, 4);
        records[33] = 1;
        System.arraycopy("Jazz".getBytes(StandardCharsets.UTF_16LE), 0, records, 34, 8);
        // Length 80 is 16 header bytes plus two 32-byte records, and arg1 2 is the record count.
        wire.lamp(0x01, 0xFE, 0x1C, 0x00, 0x41, 0x03, 80, 0, 2, 0, 0, 0, 0, 0, 0, 0);
        for (byte b : records) {
            wire.lamp(b);
        }
        assertTrue(AppHarness.waitFor(() -> ready.get() == 1, 3000));
        // The parsed folders are numbered from 16 in record order.
        assertEquals("[16:Rock, 17:Jazz]", manager.folderEntries.toString());
        // ready starts the keep-alive poll
        assertTrue(AppHarness.waitFor(() -> !wire.fromApp.isEmpty(), 2000));
        // The first packet after ready is the 0x5100 poll, and the folder listener has been
        // cleared by then.
        assertEquals(0x5100, key(wire.next(0)));
        assertNull(manager.bluzClient.musicFolderListener);
    }
}
