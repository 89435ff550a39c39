/*
 * Two callbacks, each receiving a single int status value.
 */
package bluz.manager;

public interface StatusListener
{
    void onStatusA(int paramInt);

    void onStatusB(int paramInt);
}
