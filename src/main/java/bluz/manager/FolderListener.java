/*
 * Counts down folderLatch when the folder read finishes, letting ConfirmReadyTask continue. Single
 * folder entries are ignored, and a null latch is skipped.
 */
package bluz.manager;

import bluz.client.FolderDataListener;

public class FolderListener implements FolderDataListener
{

    public final BluzManager manager;

    public void onFolder(int index, String name)
    {
    }

    public void onFolderRead(int count)
    {
        if (manager.folderLatch != null)
            manager.folderLatch.countDown();
    }

    public FolderListener(BluzManager bluzManager)
    {
        manager = bluzManager;
    }

}
