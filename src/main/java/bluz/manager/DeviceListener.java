/*
 * Three callbacks, each receiving a single int device value.
 */
package bluz.manager;

public interface DeviceListener
{
    void onDeviceA(int paramInt);

    void onDeviceB(int paramInt);

    void onDeviceC(int paramInt);
}
