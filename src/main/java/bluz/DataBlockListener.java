/*
 * Callback interface handed one parsed DataBlockRecord per call.
 */
package bluz;

public interface DataBlockListener {

    void onDataBlock(DataBlockRecord record);
}
