/*
 * A TrackInfo holding no state; the manager argument is ignored.
 */
package bluz.manager;

public class EmptyTrackInfo implements TrackInfo
{

    public EmptyTrackInfo(BluzManager bluzManager)
    {
    }

}
