/*
 * Copies the 60 bytes at offset + 4 as payload, after four leading bytes that are not kept. The
 * buffer needs offset + 64 bytes.
 */
package bluz;

public class PayloadRecord {
    public PayloadRecord(byte[] buffer, int offset) {
        byte header = buffer[offset++];
        // two bytes are skipped without being read
        offset += 2;
        byte classification = buffer[offset++];
        this.payload = new byte[60];
        System.arraycopy(buffer, offset, payload, 0, this.payload.length);
    }

    public byte[] payload;
}
