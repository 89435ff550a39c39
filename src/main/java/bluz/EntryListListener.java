/*
 * Callback interface handed a list of SegmentRecord values per call.
 */
package bluz;

import java.util.List;

public interface EntryListListener {

    void onEntries(List<SegmentRecord> entries);
}
