/*
 * Reads a record whose blocks appear only when their bit in sections is set. A four-byte int and
 * one byte come first and are not kept. Each set bit from 0x1000000 up to 0x10000000 then adds a
 * tag byte and a copied block of 64, 92, 52, 52 or 52 bytes. Blocks whose bit is clear stay null.
 */
package bluz;

import lamp.LampController;

public class OptionalBlocksRecord {
    public OptionalBlocksRecord(byte[] buffer, int offset, int sections) {
        LampController.readInt(buffer, offset);
        offset += 4;
        byte headerByte = buffer[offset++];
        // Blocks are packed without gaps, so each position depends on which earlier bits are set.
        // For example, sections = 0x5000000 puts block64 at offset + 6 and block52_1 at offset +
        // 71, and needs offset + 123 bytes.
        if ((sections & 0x1000000) != 0) {
            byte blockTag = buffer[offset++];
            this.block64 = new byte[64];
            System.arraycopy(buffer, offset, block64, 0, this.block64.length);
            offset += this.block64.length;
        }

        if ((sections & 0x2000000) != 0) {
            byte blockTag = buffer[offset++];
            this.block92 = new byte[92];
            System.arraycopy(buffer, offset, block92, 0, this.block92.length);
            offset += this.block92.length;
        }

        if ((sections & 0x4000000) != 0) {
            byte blockTag = buffer[offset++];
            this.block52_1 = new byte[52];
            System.arraycopy(buffer, offset, block52_1, 0, this.block52_1.length);
            offset += this.block52_1.length;
        }

        if ((sections & 0x8000000) != 0) {
            byte blockTag = buffer[offset++];
            this.block52_2 = new byte[52];
            System.arraycopy(buffer, offset, block52_2, 0, this.block52_2.length);
            offset += this.block52_2.length;
        }

        if ((sections & 0x10000000) != 0) {
            byte blockTag = buffer[offset++];
            this.block52_3 = new byte[52];
            System.arraycopy(buffer, offset, block52_3, 0, this.block52_3.length);
        }
    }

    public byte[] block64 = null;
    public byte[] block92 = null;
    public byte[] block52_1 = null;
    public byte[] block52_2 = null;
    public byte[] block52_3 = null;
}
