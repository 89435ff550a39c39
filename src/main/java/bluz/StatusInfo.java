/*
 * Reads mode and flag, skips one byte, then reads level and a four-byte int value; the handler
 * maps mode and flag to a play state.
 */
package bluz;

import lamp.LampController;

/**
 * device info, 8byte
 *
 */
public class StatusInfo {
    public byte mode;
    public byte flag;
    public byte level;
    public int value;

    public StatusInfo(byte[] buffer, int offset) {
        int i = offset;
        mode = buffer[i++];
        flag = buffer[i++];
        i++;
        level = buffer[i++];
        value = LampController.readInt(buffer, i);
    }
}
