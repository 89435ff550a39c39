/*
 * Single callback that receives one int sensor value.
 */
package bluz.manager;

public interface SensorListener
{
    void onSensor(int paramInt);
}
