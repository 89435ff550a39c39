package bluz;

import lamp.LampController;

/**
 * Eight single bytes come first, then four 32-bit ints at +8, +12, +16 and +20. The buffer needs
 * offset + 24 bytes, and byte order follows LampController.readInt. The first byte is
 * the play state (2 playing) and the second the loop mode.
 */
public class IntRecord {
    public IntRecord(byte[] buffer, int offset) {
        state = buffer[offset++];
        value = buffer[offset++];
        byte reserved1 = buffer[offset++];
        byte reserved2 = buffer[offset++];
        byte reserved3 = buffer[offset++];
        kind = buffer[offset++];
        byte reserved4 = buffer[offset++];
        // one byte is skipped without being read
        offset++;
        timestamp = LampController.readInt(buffer, offset);
        offset += 4;
        interval = LampController.readInt(buffer, offset);
        offset += 4;
        start = LampController.readInt(buffer, offset);
        offset += 4;
        end = LampController.readInt(buffer, offset);
    }

    public byte state;
    public byte value;
    public byte kind;
    public int timestamp;
    public int interval;
    public int start;
    public int end;
}
