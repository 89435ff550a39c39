/*
 * Four callbacks, each of which receives one boolean setting value.
 */
package bluz.manager;

public interface SettingsListener
{
    void onSettingA(boolean paramBoolean);

    void onSettingB(boolean paramBoolean);

    void onSettingC(boolean paramBoolean);

    void onSettingD(boolean paramBoolean);
}
