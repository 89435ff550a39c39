/*
 * Only holds the BluzManager it was built with, in a final field, so every answer it handles goes
 * to that same manager.
 */
package bluz.manager;

import bluz.DeviceListener;

/**
 * Lets BluzMessageHandler apply each status answer (0x4100) to the manager.
 */
public class DeviceInfoHandler implements DeviceListener
{
    public final BluzManager manager;

    public DeviceInfoHandler(BluzManager bluzManager)
    {
        manager = bluzManager;
    }
}
