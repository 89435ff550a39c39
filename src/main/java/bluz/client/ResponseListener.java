/*
 * arg1 is a long, wide enough for an unsigned 32-bit value; arg2 is an int.
 */
package bluz.client;

/**
 * Receives the answer to the last poll: key, arg1, arg2 and payload.
 */
public interface ResponseListener {

    void onResponse(int key, long arg1, int arg2, byte[] data);
}
