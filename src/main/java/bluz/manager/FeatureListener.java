/*
 * Feature callbacks, taking the value either as an int or as one byte.
 */
package bluz.manager;

public interface FeatureListener
{
    void onFeature(int paramInt);

    void onFeatureByte(byte paramByte);
}
