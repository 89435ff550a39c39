package bluz;

/**
 * Marks the receiver of the device status answer (0x4100). BluzMessageHandler expects a
 * bluz.manager.DeviceInfoHandler.
 */
public interface DeviceListener {
}
