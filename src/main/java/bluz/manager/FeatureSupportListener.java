package bluz.manager;

import android.util.Log;

import bluz.FrameListener;

import java.util.concurrent.CountDownLatch;

public class FeatureSupportListener implements FrameListener
{
    public final BluzManager manager;

    public void onFrame(int paramInt1, int paramInt2, int paramInt3, byte arg4[])
    {
        Log.i("BluzManager", "getSupportFeature onReady");
        // The low half is sign-extended, so a negative paramInt2 sets all upper 32 bits. For
        // example, -1 and 0 give all 64 bits.
        manager.supportedFeatures = (long) paramInt2 | (long) paramInt3 << 32;
        Log.i("BluzManager", "getSupportFeature:" + manager.supportedFeatures);
        if (manager.isFeatureSupported(4))
        {
        	BluzManager manager = this.manager;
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
