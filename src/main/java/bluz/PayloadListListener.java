/*
 * Callback interface handed a list of PayloadRecord values per call.
 */
package bluz;

import java.util.List;

public interface PayloadListListener {

    void onPayloads(List<PayloadRecord> payloads);
}
