/*
 * Lists nearby Bluetooth headsets and hands-free devices and lets the user connect to one.
 * onViewCreated takes the shared DeviceLink from MainActivity and installs scanCallback as its
 * listener, which stays in place until onDestroyView. Each onResume runs checkBluetoothAndScan,
 * which either asks for Bluetooth to be turned on or calls startScan. startScan resets per-scan
 * state, rebuilds the list around the current or last device, then starts discovery. Discovery
 * results come back through onDeviceFound into the devices list shown by devicesAdapter, and a tap
 * hands the chosen device to the controller's connect.
 */
package com.jalbebex.citilux.feature.settings.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import device.BluzDevice;

import app.ui.base.BaseFragment;

import app.bluetooth.devices.DeviceListAdapter;
import app.bluetooth.devices.DeviceListAdapter.DeviceItem;

import app.notice.toast.NoticeToast;

import bluz.transport.DeviceLink;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@BindView(R.id.button_navigation_back) public ImageView backNavigationView;
	@BindView(R.id.start_refresh) public SwipeRefreshLayout refreshLayout;
	@BindView(R.id.fragment_bluetooth_list) public ListView devicesListView;

	/**
	 * Set in onViewCreated, so anything that uses it must run after that.
	 */
	public MainActivity activity;

	/**
	 * Obtained from activity.getAdapter() and cast to BluzDevice wherever its listener, adapter or
	 * connect is needed.
	 */
	public DeviceLink bluetoothController;

	/**
	 * Counts tryConnectDevice calls since the last reset; startScan sets it back to zero.
	 */
	public int connectAttempts;
	/**
	 * Set by every discovery callback, even one that adds nothing; startScan clears it before
	 * rebuilding the list.
	 */
	public boolean foundDevice;
	public DeviceListAdapter devicesAdapter = null;
	public AlertDialog dialog = null;
	/**
	 * Backs devicesAdapter, so each change here must be followed by notifyDataSetChanged.
	 */
	public List<DeviceItem> devices = new ArrayList<>();

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DeviceItem deviceItem = (DeviceItem) parent.getItemAtPosition(position);
			// state 11 marks the currently connected device
			if (deviceItem.state == 11) {
				NoticeToast.make(getActivity(), getString(R.string.notice_device_connected), NoticeToast.DEFAULT_STYLE).show();
				return;
			}
			// Stops the swipe spinner before connecting to the tapped device.
			refreshLayout.setRefreshing(false);
			((BluzDevice) bluetoothController).connect(deviceItem.device);
		}
	};
	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			DeviceItem deviceItem = (DeviceItem) parent.getItemAtPosition(position);
			if (deviceItem.state == 11) {
				activity.showDisconnectDialog();
			}
			// Returning true consumes the long press, so it never also fires the tap handler.
			return true;
		}
	};
	public DeviceLink.Listener scanCallback = new DeviceLink.Listener() {
		@Override
		public void onDeviceFound(BluetoothDevice device) {
			// Only named devices not yet listed (matched by address) whose class is wearable
			// headset or hands-free are added; anything else is dropped silently.
			if (device != null && findDeviceItem(device) == null && device.getName() != null
					&& (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
					|| device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE)) {
				devices.add(new DeviceListAdapter.DeviceItem(device, 3));
				devicesAdapter.notifyDataSetChanged();
			}
			foundDevice = true;
		}

		@Override
		public void onScanFinished() {
			refreshLayout.setRefreshing(false);
		}
	};

	/**
	 * Allows five setDevice calls in a row: with connectAttempts at 0 through 4 it sets the
	 * device, bumps the count and returns true; the sixth call finds 5, resets the count to 0 and
	 * returns false.
	 */
	public static boolean tryConnectDevice(ScanFragment fragment, BluetoothDevice device) {
		if (fragment.connectAttempts < 5) {
			fragment.bluetoothController.setDevice(device);
			fragment.connectAttempts++;
			return true;
		}
		fragment.connectAttempts = 0;
		return false;
	}

	/**
	 * Linear search that compares hardware addresses and returns the first match, or null.
	 */
	public final synchronized DeviceItem findDeviceItem(BluetoothDevice device) {
		DeviceItem d = null;
		for (DeviceItem item : devices) {
			if (item.device.getAddress().equals(device.getAddress())) {
				d = item;
				break;
			}
		}
		return d;
	}

	public void onBackClicked(View view) {
		getFragmentManager().popBackStack();
	}

	public long lastScanTime = 0;

	/**
	 * With Bluetooth off, the system enable request (code 100) is sent and the method returns
	 * early, leaving startScan to onActivityResult; only the excluded model turns the adapter on
	 * directly and falls through. With Bluetooth on and an empty list, lastScanTime moves only
	 * when more than 2000 ms have passed, and the settings dialog shows if that gap is also under
	 * 5000 ms. For example, the first call (lastScanTime 0) only records the time, a call 3000 ms
	 * later shows the dialog, and one 1000 ms later does neither.
	 */
	public void checkBluetoothAndScan(boolean needScan) {
		if (!((BluzDevice) bluetoothController).bluetoothAdapter.isEnabled()) {
			if (!Build.MODEL.contains("SM-N9006")) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 100);
				return;
			}
			((BluzDevice) bluetoothController).bluetoothAdapter.enable();

		} else {
			if (needScan && devices.size() == 0) {
				long diffTime = System.currentTimeMillis() - lastScanTime;
				if (diffTime > 2000) {
					lastScanTime = System.currentTimeMillis();
					if (diffTime < 5000) {
						showBluetoothSettingsDialog();
					}
				}
			}
		}
		startScan();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.setToolLayoutVisible(false);
		((BluzDevice) bluetoothController).listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the settings dialog from outliving the paused screen.
		dismissDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.setToolLayoutVisible(true);
		// needScan is true only while MainActivity.bluzManager is non-null.
		checkBluetoothAndScan(MainActivity.bluzManager != null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (MainActivity) getActivity();
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.toolbar_layout_color));
		refreshLayout.setOnRefreshListener(this);
		devicesAdapter = new DeviceListAdapter(getActivity(), devices);
		devicesListView.setAdapter(devicesAdapter);
		devicesListView.setOnItemClickListener(itemClickListener);
		devicesListView.setOnItemLongClickListener(itemLongClickListener);
		devicesListView.setAdapter(devicesAdapter);
		bluetoothController = activity.getAdapter();
		((BluzDevice) bluetoothController).listener = scanCallback;
		backNavigationView.setOnClickListener(this::onBackClicked);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_bluetooth;
	}

	public final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Unlike findDeviceItem, this matches with equals on the device object; def is returned when
	 * nothing matches.
	 */
	public final int getDeviceState(BluetoothDevice device, int def) {
		int state = def;
		for (DeviceItem item : devices) {
			if (item.device.equals(device)) {
				state = item.state;
				break;
			}
		}
		return state;
	}

	/**
	 * When called from startScan, foundDevice has just been reset, so the list is emptied first
	 * and getDeviceState returns its default. The controller's current device is then listed with
	 * state 11; failing that, the last device with state 1; with neither, nothing is added.
	 */
	public final void refreshDeviceList() {
		if (!foundDevice) {
			devices.clear();
		}

		BluetoothDevice currentDevice;
		currentDevice = bluetoothController.getDevice();
		int currentDeviceState = 3;
		if (currentDevice != null) {
			currentDeviceState = getDeviceState(currentDevice, 11);
		} else {
			currentDevice = ((BluzDevice) bluetoothController).getLastDevice();
			if (currentDevice != null) {
				currentDeviceState = getDeviceState(currentDevice, 1);
			}
		}

		// Keeps the same address from being listed twice.
		if (currentDevice != null && findDeviceItem(currentDevice) == null) {
			devices.add(new DeviceListAdapter.DeviceItem(currentDevice, currentDeviceState));
		}
		devicesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			switch (resultCode) {
				// Refusing to enable Bluetooth closes the whole activity. Other codes are ignored.
				case Activity.RESULT_OK:
					startScan();
					break;
				case Activity.RESULT_CANCELED:
					activity.finish();
					break;
			}
		}
	}

	/**
	 * Non-cancelable, so the user must pick a button; both buttons go through dismissDialog, which
	 * clears the dialog field that the lambda parameter shadows.
	 */
	public final void showBluetoothSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_title_info);
		builder.setMessage(R.string.dialog_show_setting_message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_show_setting_positive,
				(dialog, which) -> {
					dismissDialog();
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
		);
		builder.setNegativeButton(android.R.string.cancel,
				(dialog, which) -> dismissDialog()
		);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * foundDevice must be false before refreshDeviceList runs, or the previous results would not
	 * be cleared.
	 */
	public final void startScan() {
		foundDevice = false;
		connectAttempts = 0;
		refreshDeviceList();
		bluetoothController.startDiscovery();
	}

	@Override
	public void onRefresh() {
		// A swipe reruns the full scan, including the list rebuild.
		startScan();
	}
}
