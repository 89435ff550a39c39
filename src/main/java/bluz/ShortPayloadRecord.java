/*
 * Reads classification and number from the first two bytes and copies the next 30 as payload. The
 * buffer needs offset + 32 bytes.
 */
package bluz;

public class ShortPayloadRecord {
    public ShortPayloadRecord(byte[] buffer, int offset) {
        classification = buffer[offset++];
        number = buffer[offset++];
        this.payload = new byte[30];
        System.arraycopy(buffer, offset, payload, 0, this.payload.length);
    }

    public byte classification;
    public byte number;
    public byte[] payload;
}
