/*
 * Reads one four-byte int at the offset through LampController.readInt.
 */
package bluz;

import lamp.LampController;

public class SegmentRecord extends Object {

    public SegmentRecord(byte[] bytes, int offset) {
        LampController.readInt(bytes, offset);
    }
}
