/*
 * Callback interface handed a list of OptionalBlocksRecord values per call.
 */
package bluz;

import java.util.List;

public interface RecordListListener {

    void onRecords(List<OptionalBlocksRecord> records);
}
