/*
 * Callback interface handed one TripleByteHeader per call.
 */
package bluz;

public interface HeaderListener {

    void onHeader(TripleByteHeader header);
}
