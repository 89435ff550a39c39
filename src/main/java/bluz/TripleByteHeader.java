/*
 * Reads the three bytes from offset to offset + 2 but stores none of them.
 */
package bluz;

public class TripleByteHeader {

    public TripleByteHeader(byte[] buffer, int offset) {
        byte family = buffer[offset++];
        byte subFamily = buffer[offset++];
        byte header = buffer[offset];
    }
}
