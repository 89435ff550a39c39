/*
 * Parses one 44-byte entry: 32 bytes are copied into address, then eight single bytes are read,
 * and a four-byte int is read through LampController.readInt at offset 40.
 */
package bluz;

import lamp.LampController;

/**
 * 44byte
 */

public class DeviceRecord extends Object{
    public byte[] address;

    public DeviceRecord(byte[] buffer, int offset) {
        address = new byte[32];
        System.arraycopy(buffer, offset, address, 0, address.length);
        int i = offset + 32;
        byte group = buffer[i++];
        byte controller = buffer[i++];
        byte mode = buffer[i++];
        byte tricolor = buffer[i++];
        byte red = buffer[i++];
        byte green = buffer[i++];
        byte blue = buffer[i++];
        byte extra = buffer[i++];
        LampController.readInt(buffer, i);
    }
}
