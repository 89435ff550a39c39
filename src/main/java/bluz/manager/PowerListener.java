package bluz.manager;

/**
 * Receives a power value as a single int, and the power state and flag of the status answer.
 */
public interface PowerListener
{
    void onPower(int paramInt);

    void onPowerStateChanged(byte powerState);

    void onPowerFlagChanged(byte powerFlag);
}
