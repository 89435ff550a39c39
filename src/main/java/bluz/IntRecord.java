package bluz;

import lamp.control.LampController;

/**
 * Eight single bytes come first, then four 32-bit ints at +8, +12, +16 and +20. The buffer needs
 * offset + 24 bytes, and byte order follows LampController.readInt32.
 */
public class IntRecord {
    public IntRecord(byte[] buffer, int offset) {
        family = buffer[offset++];
        subFamily = buffer[offset++];
        byte reserved1 = buffer[offset++];
        byte reserved2 = buffer[offset++];
        byte reserved3 = buffer[offset++];
        kind = buffer[offset++];
        byte reserved4 = buffer[offset++];
        // one byte is skipped without being read
        offset++;
        timestamp = LampController.readInt32(buffer, offset);
        offset += 4;
        interval = LampController.readInt32(buffer, offset);
        offset += 4;
        start = LampController.readInt32(buffer, offset);
        offset += 4;
        end = LampController.readInt32(buffer, offset);
    }

    public byte family;
    public byte subFamily;
    public byte kind;
    public int timestamp;
    public int interval;
    public int start;
    public int end;
}
