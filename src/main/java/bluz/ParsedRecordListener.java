/*
 * Callback interface handed one MusicFoldersStatusInfo value per call.
 */
package bluz;

public interface ParsedRecordListener {

    void onParsed(MusicFoldersStatusInfo folders);
}
