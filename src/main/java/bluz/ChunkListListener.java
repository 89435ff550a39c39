/*
 * Callback interface handed a list of DeviceRecord values per call.
 */
package bluz;

import java.util.List;

public interface ChunkListListener {

    void onChunks(List<DeviceRecord> chunks);
}
