/*
 * Stop-and-wait sender for chunked commands, plus a blocking frame reader on the same ByteStream.
 * A caller sets segment and calls writeSegment to send the first packet. Each packet is written on
 * the single scheduler thread, and a resend check is scheduled for 500 ms later. pollThread, which
 * runs only after it is started, reads frames: an ack calls writeSegment again, which cancels the
 * pending check and advances segment.offset, while other frames go to frameListener.
 * outgoingBytes, segment, timeoutCount and timeout are shared between the poll thread and the
 * scheduler thread.
 */
package bluz;

import android.util.Log;

import bluz.transport.ByteStream;
import lamp.LampController;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends a segment as a series of packets over a ByteStream and reads framed replies on pollThread.
 * Each ack reply sends the next packet of the current segment.
 */
public class BluzConnection {

    private static final String TAG = "BluzTransceiver";
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Milliseconds between writing a packet and checking whether it must be sent again.
     */
    private static final long TIMEOUT_FREQUENCY = 500L;

    /**
     * The packet last written and not yet acked, including header and padding. writeSegment uses
     * its length to advance the offset, and null means nothing is in flight.
     */
    public byte[] outgoingBytes;
    /**
     * While null, non-ack frames are still read in full and then dropped.
     */
    public SegmentListener frameListener = null;
    public ByteStream stream = null;
    /**
     * Cleared only by onError; the poll loop checks it once per frame.
     */
    public boolean running = true;
    public boolean skipKeyCheck = false;
    /**
     * The command being sent; writeSegment sets it to null once every data byte has been acked.
     */
    public OutgoingSegmentState segment = null;
    /**
     * It has one thread, so packet writes and resend checks run in the order they were submitted.
     */
    public ScheduledThreadPoolExecutor scheduler;
    public boolean flagged = false;
    /**
     * Resends since the last ack; writeSegment resets it to zero.
     */
    public int timeoutCount = 0;
    /**
     * The latest pending resend check; writeSegment cancels it.
     */
    public ScheduledFuture<?> timeout;

    /**
     * Creating the connection does not start pollThread, so no frames are read until it is
     * started.
     */
    public BluzConnection(ByteStream stream) {
        this.stream = stream;
        this.skipKeyCheck = false;
        scheduler = new ScheduledThreadPoolExecutor(1);
    }
    /**
     * Each run resends the current packet and re-arms itself, up to MAX_RETRY_COUNT times. After
     * that it only logs and does not reschedule.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public synchronized void run() {
            try {
                // With MAX_RETRY_COUNT at 3, a packet goes out once plus at most three resends, at
                // counts 0, 1 and 2, before the task stops rescheduling.
                if (timeoutCount < MAX_RETRY_COUNT) {
                    // Takes the same lock as writeSegment, so a resend cannot interleave with an
                    // ack resetting the counter.
                    synchronized (timeoutTask) {
                        scheduleTimeout();
                    }
                    Log.i(TAG, "segment timeout");
                    // Still inside the synchronized run, so the increment holds the same monitor
                    // that writeSegment takes to reset the count.
                    timeoutCount++;
                } else {
                    // No resend is queued and nothing is cleared, so segment stays set until the
                    // next ack reaches writeSegment.
                    Log.e(TAG, "segment notifyFail");
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "segment notifyFail");
            }
        }
    };

    /**
     * Reads frames until running is cleared. A frame is a head, a 16-bit key, a 16-bit length, two
     * 32-bit args, then length - 16 payload bytes.
     */
    public Thread pollThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    // a failed read while looking for the head stops the loop through onError
                    boolean validHead;
                    try {
                        // When the first byte is not 1, the second is not read, so the next
                        // iteration treats the following byte as a possible head.
                        validHead = (stream.readByte() == 1) && (stream.readByte() == 254);
                        if (validHead) {
                            // Discards the 16-bit value that follows the two head bytes; the key
                            // is read next.
                            stream.readShort();
                        }
                    } catch (Exception e) {
                        onError(e);
                        validHead = false;
                    }

                    if (!validHead) {
                        Log.i(TAG, "pollThread run: not valid head");
                        continue;
                    }

                    boolean validKey = false;

                    short key = stream.readShort();
                    // Unless skipKeyCheck is set, only keys with high byte 0x41 or 0x52 are
                    // accepted.
                    if (skipKeyCheck) {
                        validKey = true;

                    } else if ((key & 0xFF00) == 0x4100 || (key & 0xFF00) == 0x5200) {
                        validKey = true;
                    } else {
                        Log.e(TAG, "key:" + key);
                    }

                    if (!validKey) {
                        Log.i(TAG, "pollThread run: not valid key " + key);
                        continue;
                    }

                    byte[] hdr = new byte[4];
                    byte[] payload = new byte[0];

                    int length;

                    // The 4-byte hdr buffer is reused: the first two bytes hold the length, then
                    // all four hold each arg in turn.
                    stream.read(hdr, 0, 2);
                    length = LampController.readUInt16(hdr, 0);

                    int arg1;
                    stream.read(hdr, 0, 4);
                    arg1 = LampController.readInt(hdr, 0);

                    int arg2 = 0;
                    stream.read(hdr, 0, 4);
                    arg2 = LampController.readInt(hdr, 0);

                    // A key with high byte 0x52 acks the last packet. It only triggers the next
                    // write and is never passed to the listener.
                    if (isAck(key)) {
                        // No payload bytes are read for an ack, so the next byte read is taken as
                        // the start of a new frame.
                        writeSegment();

                    } else {
                        // Every other non-ack frame logs its header fields at verbose level;
                        // 0x5100 and 0x4100 are left out.
                        if (key != (short) 0x5100 && key != (short) 0x4100) {
                            Log.v(TAG, "key:" + key);
                            Log.v(TAG, "length:" + length);
                            Log.v(TAG, "arg1:" + arg1);
                            Log.v(TAG, "arg2:" + arg2);
                        }

                        // The received length includes the 16 header bytes. For example, 20 leaves
                        // a 4-byte payload, and 16 or less leaves payload empty.
                        length = (short) (length - 16);

                        if (length > 0) {
                            payload = new byte[length];
                            for (int i = 0; i < length; i++) {
                                payload[i] = (byte)stream.readByte();
                            }
                        }

                        if (frameListener != null) {
                            // The mask passes the key as unsigned, so a key of 0x8000 arrives as
                            // 32768 rather than -32768.
                            frameListener.onNonMainMessage(key & 0xffff, arg1, arg2, payload);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in a frame ends polling, because onError clears running.
                    Log.w(TAG, "run Exception");
                    onError(e);
                }
            }
        }
    });

    /**
     * Cancels the pending resend, moves past the acked packet, then builds and sends the next one.
     * When all data has gone it clears segment and outgoingBytes and sends nothing.
     */
    public final void writeSegment() {

        Log.d(TAG, "writeSegment() called with: ");

        // cancel(false) does not interrupt a resend check that has already started; it only stops
        // one that is still waiting.
        synchronized (timeoutTask) {
            timeoutCount = 0;
            if (timeout != null) timeout.cancel(false);
        }

        // This also holds for a zero-length data array, since offset 0 is not below length 0, so
        // such a segment sends no packet.
        if (segment == null || segment.offset >= segment.data.length) {
            // nothing to do anymore
            outgoingBytes = null;
            segment = null;
            return;
        } else {
            // the current segment has been ACK'ed. We can progress to the next segment (whether it exists or not)
            if (outgoingBytes != null) {
                // outgoingBytes is the packet just acked. The offset advances by its length less
                // the 16-byte header.
                segment.offset = Math.min(segment.offset + outgoingBytes.length - 16, segment.data.length);
                // For a 1000-byte segment, acking the 616-byte first packet moves offset from 0 to
                // 600 and sequence from 0 to 1.
                segment.sequence++;
            }
            if (segment.offset >= segment.data.length) {
                // the last chunk was acked
                outgoingBytes = null;
                segment = null;
                return;
            }

        }

        int chunkSize = 0;
        int sequencing = 0;
        int payloadSize = 16;

        // Chunks are at most 600 bytes. The flag is 0x14 for the first of several chunks, 0x18 for
        // a middle one, and 0x1c for the last or only one. For example, 1000 bytes go as 600 with
        // 0x14, then 400 with 0x1c.
        if (segment.data != null) {
            sequencing = 0x18;
            payloadSize = 600 + 16;
            // scopedOffset is where a full chunk would end: offset 600 gives 1200. A 1500-byte
            // segment therefore goes as 600 with 0x14, 600 with 0x18, then 300 with 0x1c.
            int scopedOffset = segment.offset + 600;
            if (segment.data.length <= scopedOffset) {
                sequencing = 0x1c;
                payloadSize = (segment.data.length - segment.offset) + 16;
                scopedOffset = segment.data.length;
            } else if (segment.offset == 0) {
                sequencing = 0x14;
            }

            // Rounds the packet up to a multiple of 4. For example, 416 stays 416 and 29 becomes
            // 32; the padding bytes stay zero.
            if ((payloadSize & 3) != 0) {
                payloadSize += 4 - (payloadSize & 3);
            }

            // 600 for a full chunk, otherwise the bytes left; the padding is counted in
            // payloadSize only.
            chunkSize = scopedOffset - segment.offset;
        }

        byte[] packet = new byte[payloadSize];
        packet[0] = 0x01;
        packet[1] = (byte) 0xfe;
        // Bytes 0 and 1 are the same head the poll thread looks for, and byte 2 is the chunk flag.
        packet[2] = (byte) sequencing;
        // Only the low four bits of the sequence are sent.
        packet[3] = (byte) (segment.sequence & 0xff & 0x0f);
        // The type goes high byte first, unlike the size below, which goes low byte first.
        packet[4] = (byte) ((segment.type >> 8) & 0xff);
        packet[5] = (byte) (segment.type & 0xff);

        // max chunk is 600, so the packet size fits in two bytes
        packet[6] = (byte) (payloadSize & 0xff);
        // For example, 616 (0x268) is written as 0x68 and then 0x02.
        packet[7] = (byte) ((payloadSize >> 8) & 0xff);

        // The first packet carries the segment's own arguments. Later packets carry the sequence
        // number and zero.
        int firstArg = segment.offset == 0 ? segment.firstArg : segment.sequence;
        int secondArg = segment.offset == 0 ? segment.secondArg : 0;

        // The two args fill bytes 8 to 15, which completes the 16-byte header; data starts at byte
        // 16.
        LampController.writeInt32(packet, 8, firstArg);
        LampController.writeInt32(packet, 12, secondArg);

        if (segment.data != null) {
            System.arraycopy(segment.data, segment.offset, packet, 16, chunkSize);
        }

        // Stored before sending, so the next ack advances the offset by this packet's size and a
        // resend repeats exactly these bytes.
        outgoingBytes = packet;
        scheduleTimeout();
    }

    /**
     * Both tasks run on the single scheduler thread, so the immediate write always finishes before
     * the delayed resend check.
     */
    public final void scheduleTimeout() {

        // The reference is captured now, so the write task sends the packet current at this call
        // even if outgoingBytes changes later.
        byte[] packet = outgoingBytes;
        scheduler.execute(new WriteSegmentTask(this, packet));
        // writeSegment removes this pending check when an ack arrives.
        timeout = scheduler.schedule(timeoutTask, TIMEOUT_FREQUENCY, TimeUnit.MILLISECONDS);
    }

    /**
     * Any key whose high byte is 0x52 counts as an ack, whatever its low byte.
     */
    private boolean isAck(short key) {
        return ((key & 0xFF00) == 0x5200);
    }

    /**
     * Stops only the poll loop, after its current iteration. Scheduled tasks are not cancelled
     * here.
     */
    public final void onError(Exception e) {
        e.printStackTrace();
        running = false;

    }
}
