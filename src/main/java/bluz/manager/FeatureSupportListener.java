package bluz.manager;

import android.util.Log;

import bluz.FrameListener;

import java.util.concurrent.CountDownLatch;

public class FeatureSupportListener implements FrameListener
{
    public final BluzManager manager;

    public void onFrame(int key, int lowBits, int highBits, byte data[])
    {
        Log.i("BluzManager", "getSupportFeature onReady");
        // lowBits is the low half and highBits the high half; the low half is taken unsigned,
        // so its top bit sets bit 31 alone. For example, -1 and 0 give the low 32 bits.
        manager.supportedFeatures = (lowBits & 0xFFFFFFFFL) | (long) highBits << 32;
        Log.i("BluzManager", "getSupportFeature:" + manager.supportedFeatures);
        if (manager.isFeatureSupported(4))
        {
            // Created before readyLatch counts down below, so ConfirmReadyTask finds it set.
            manager.folderLatch = new CountDownLatch(1);
            Log.i("BluzManager", "mFolderLatch" + manager.folderLatch.toString());
            manager.bluzClient.musicFolderListener = new FolderListener(manager);
            manager.bluzClient.sendSimpleCommand(20739);
        }
        Log.i("BluzManager", "onReady" + manager.readyLatch.toString());
        manager.readyLatch.countDown();
    }

    public FeatureSupportListener(BluzManager bluzManager)
    {
        manager = bluzManager;
    }
}
