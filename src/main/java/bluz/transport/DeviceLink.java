package bluz.transport;

import android.bluetooth.BluetoothDevice;

/**
 * Connection to a single remote Bluetooth device, which is set and read through setDevice and
 * getDevice.
 */
public interface DeviceLink {
	public interface Callback {
	}
	interface Listener {
	}
	/**
	 * disconnect with remote device
	 */
	void disconnect();
	
	/**
	 * Sets the remote device.
	 * 
	 * @param device the remote device
	 */
	void setDevice(BluetoothDevice device);
	
	BluetoothDevice getDevice();
}
