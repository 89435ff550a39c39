/*
 * Callback interface with one method that is handed a byte array.
 */
package bluz;

public interface BytesListener {

    void onBytes(byte[] bytes);
}
