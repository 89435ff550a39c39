/*
 * Callback interface with one method that receives a selected album's id.
 */
package app.music.listener;

public interface AlbumCallback {
    void onAlbumSelected(long albumId);
}
