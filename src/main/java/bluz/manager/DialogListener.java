/*
 * Only onShow receives a ResponseCallback for answering; onCancel and onUpdate get none.
 */
package bluz.manager;

/**
 * A device dialog: shown (answered through the callback), cancelled or updated.
 */
public interface DialogListener
{
    void onShow(byte arg, byte value, ResponseCallback callback);

    void onCancel();

    void onUpdate(byte value);
}
