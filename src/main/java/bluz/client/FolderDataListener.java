/*
 * Declares only two callbacks; the caller decides which thread calls them.
 */
package bluz.client;

/**
 * Receives the device's music folders one by one, then their count.
 */
public interface FolderDataListener {

    void onFolder(int index, String name);

    void onFolderRead(int count);
}
