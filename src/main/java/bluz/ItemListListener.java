/*
 * Callback interface handed a list of MusicFolderInfo values per call.
 */
package bluz;

import java.util.List;

public interface ItemListListener {

    void onItems(List<MusicFolderInfo> items);
}
