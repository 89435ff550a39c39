/*
 * Splits a fixed-layout block into five copied byte arrays. After one leading byte come five
 * sections, each preceded by a one-byte tag, holding 64, 92, 52, 52 and 52 bytes. The leading byte
 * and the tags are read but not kept.
 */
package bluz;

public class DataBlockRecord {
    /**
     * The buffer needs offset + 318 bytes (1 + 65 + 93 + 3 × 53). A shorter buffer throws an
     * IndexOutOfBoundsException partway through, and no object is built.
     */
    public DataBlockRecord(byte[] buffer, int offset) {
        byte subType = buffer[offset++];
        byte headerTag = buffer[offset++];
        this.header = new byte[64];
        System.arraycopy(buffer, offset, header, 0, this.header.length);
        offset += this.header.length;
        byte configTag = buffer[offset++];
        this.config = new byte[92];
        System.arraycopy(buffer, offset, config, 0, this.config.length);
        offset += this.config.length;
        byte calibrationTag = buffer[offset++];
        this.calibration = new byte[52];
        System.arraycopy(buffer, offset, calibration, 0, this.calibration.length);
        offset += this.calibration.length;
        byte coefficientsTag = buffer[offset++];
        this.coefficients = new byte[52];
        System.arraycopy(buffer, offset, coefficients, 0, this.coefficients.length);
        offset += this.coefficients.length;
        byte tableTag = buffer[offset++];
        this.table = new byte[52];
        System.arraycopy(buffer, offset, table, 0, this.table.length);
    }

    public byte[] header;
    public byte[] config;
    public byte[] calibration;
    public byte[] coefficients;
    public byte[] table;
}
