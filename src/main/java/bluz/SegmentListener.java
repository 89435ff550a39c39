/*
 * In each call, what carries the key as an unsigned 16-bit value.
 */
package bluz;

/**
 * Receives each frame read by BluzConnection, on its read thread.
 */
public interface SegmentListener {

    void onNonMainMessage(int what, int arg1, int arg2, byte[] buffer);
}
