/*
 * Callback interface handed an int index together with a byte array.
 */
package bluz;

public interface IndexedBytesListener {

    void onIndexedBytes(int index, byte[] bytes);
}
