package bluz.manager;

/**
 * Receives a power value as a single int.
 */
public interface PowerListener
{
    void onPower(int paramInt);
}
