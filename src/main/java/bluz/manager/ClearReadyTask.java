package bluz.manager;

import android.util.Log;

/**
 * Notifies the ready listener once and then clears it.
 */
public class ClearReadyTask implements Runnable
{
    public final BluzManager manager;

    public void run()
    {
        Log.i("BluzManager", "mHandler.postDelayed");
        // readyListener must be non-null here. Clearing it afterwards makes the notification
        // one-shot.
        manager.readyListener.onReady();
        manager.readyListener = null;
    }

    public ClearReadyTask(BluzManager bluzManager)
    {
        manager = bluzManager;
    }
}
