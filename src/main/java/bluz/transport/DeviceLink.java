package bluz.transport;

import android.bluetooth.BluetoothDevice;

/**
 * Connection to a single remote Bluetooth device, which is set and read through setDevice and
 * getDevice.
 */
public interface DeviceLink {
	/**
	 * Link state, called on the main thread.
	 */
	public interface Callback {
		void onConnected(BluetoothDevice device);

		void onDisconnected(BluetoothDevice device);
	}
	/**
	 * Discovery results, called on the main thread.
	 */
	interface Listener {
		void onDeviceFound(BluetoothDevice device);

		void onScanFinished();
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

	/**
	 * The connected device, or null.
	 */
	BluetoothDevice getConnectedDevice();

	/**
	 * Connects to the last device, or else to a bonded lamp; does nothing while connected.
	 */
	void connect();

	/**
	 * Starts device discovery; results go to the Listener.
	 */
	void startDiscovery();

	/**
	 * Closes the link for good, without a Callback.
	 */
	void release();
}
