/*
 * Runs on the manager's worker thread. It waits on readyLatch, and then on folderLatch when
 * feature 4 is supported, before it schedules the first poll and posts the ready callback.
 */
package bluz.manager;

import android.util.Log;

/**
 * Waits for the feature query (and the folder query when supported),
 * then starts polling and notifies readiness.
 */
public class ConfirmReadyTask implements Runnable
{
    public final BluzManager manager;

    public void run()
    {
        try{
        manager.readyLatch.await();
        }
        catch (Exception e){
        	e.printStackTrace();
        }
        // FeatureSupportListener creates folderLatch before counting readyLatch down, so the latch
        // exists here.
        if (manager.isFeatureSupported(4)){
        	try{
        	manager.folderLatch.await();
        	}
        	catch (Exception e){
        		e.printStackTrace();
        	}
        }
        Log.i("BluzManager", "confirmReady" + manager.readyLatch.toString());
        Log.i("BluzManager", "confirmReady() count down 0");
        manager.schedulePoll(100);
        if (manager.readyListener != null)
            manager.handler.post(new ClearReadyTask(manager));
    }

    public ConfirmReadyTask(BluzManager bluzManager)
    {
        manager = bluzManager;
    }
}
