/*
 * Wraps the single byte at the given offset as flag.
 */
package bluz;

public class FlagByte {
    public FlagByte(byte[] buffer, int offset) {
        flag = buffer[offset];
    }
    public byte flag;
}
