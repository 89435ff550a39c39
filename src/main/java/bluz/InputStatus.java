/*
 * Copies the single state byte at offset; an offset outside buffer throws.
 */
package bluz;

/**
 * Input block of the status answer in mode 3: one state byte at offset, 2 while a source is
 * plugged in.
 */
public class InputStatus {
    public InputStatus(byte[] buffer, int offset) {
        state = buffer[offset];
    }
    public byte state;
}
