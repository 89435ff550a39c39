/*
 * Handles a status reply: when the manager is idle and not busy, it marks the query answered and
 * schedules the next in 100 ms; otherwise pollTask later counts it as missed.
 */
package bluz.manager;

import bluz.client.ResponseListener;

public class ResponseCallback implements ResponseListener
{
    public final BluzManager manager;

    @Override
    public void onResponse(int key, long arg1, int arg2, byte[] data)
    {
        if (manager.isIdle())
        {
            if (this.manager.busy != true)
                this.manager.pollWaiting = true;
            else
                return;
            this.manager.schedulePoll(100);
        }
    }

    public ResponseCallback(BluzManager bluzManager)
    {
        this.manager = bluzManager;
    }

}
