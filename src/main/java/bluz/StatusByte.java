/*
 * Wraps the single byte at the given offset as status.
 */
package bluz;

public class StatusByte {
    public StatusByte(byte[] buffer, int offset) {

        status = buffer[offset];
    }
    public byte status;
}
