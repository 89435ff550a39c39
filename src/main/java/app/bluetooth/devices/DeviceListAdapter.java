/*
 * Turns a list of Bluetooth device entries into ListView rows that show each device's name, a
 * connection-state icon and a message. Each row is inflated once and then reused through a view
 * holder stored as the row's tag. The numeric state of each entry chooses the icon, the text, and
 * whether the disconnect button shows. Only state 11 shows the button, and its click asks the
 * hosting MainActivity to show the disconnect dialog. The adapter holds the caller's list by
 * reference, so edits to that list show up the next time the rows are drawn.
 */
package app.bluetooth.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbebex.citilux.R;
import com.jalbebex.citilux.feature.MainActivity;

import lamp.LampController;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    
    /**
     * The caller's list itself; getCount and getView read it on every call.
     */
    public List<DeviceItem> devices;
    public MainActivity activity;
    public LayoutInflater inflater;
    public Typeface typeface;

	/**
	 * The context must be a MainActivity, or the cast throws ClassCastException.
	 */
	public DeviceListAdapter(Context context, List<DeviceItem> devices) {
		this.devices = devices;
        this.activity = (MainActivity) context;
        this.inflater = LayoutInflater.from(context);
        // Loaded once here and applied to both text views on every bind.
        typeface = LampController.getFont(context, R.font.ambassadore_type);
    }

    @Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0, whatever their position.
		return 0;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    DeviceViewHolder viewHolder;

	    if (convertView == null) {
            viewHolder = new DeviceViewHolder();
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.device_list_item_tmp, null);
            viewHolder.connectionIcon = (ImageView)convertView.findViewById(R.id.connectionStateImage);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.deviceName);
            viewHolder.stateView = (TextView)convertView.findViewById(R.id.deviceState);
            viewHolder.disconnectButton = (ImageButton)convertView.findViewById(R.id.disconncectBtn);
            // Hidden by default; only state 11 makes it visible again.
            viewHolder.disconnectButton.setVisibility(View.GONE);
        } else {
            // The holder was stored as the tag at the end of an earlier getView call for this row.
            viewHolder = (DeviceViewHolder)convertView.getTag();
        }
        viewHolder.nameView.setTypeface(typeface);
        viewHolder.stateView.setTypeface(typeface);

        DeviceItem deviceItem = devices.get(position);
        // A null device shows a fixed placeholder name instead of calling getName.
        if (deviceItem.device == null) {
	        viewHolder.nameView.setText("Audio_SPP_Stub");
        } else {
	        viewHolder.nameView.setText(deviceItem.device.getName());
        }

        // States not listed here, such as 4 or 10, change nothing, so a reused row keeps the icon,
        // text and button of the entry it showed before.
        switch (deviceItem.state) {
            case 1:
                viewHolder.connectionIcon.setImageResource(R.drawable.ic_device_media_connected);
                viewHolder.stateView.setText(R.string.notice_device_media_connected);
                viewHolder.disconnectButton.setVisibility(View.GONE);
                break;

            case 2:
                viewHolder.connectionIcon.setImageResource(R.drawable.ic_device_disconnected);
                viewHolder.stateView.setText(R.string.notice_device_media_connecting);
                viewHolder.disconnectButton.setVisibility(View.GONE);
                break;

            case 3:
                viewHolder.connectionIcon.setImageResource(R.drawable.ic_device_disconnected);
                viewHolder.stateView.setText(R.string.notice_device_disconnected);
                viewHolder.disconnectButton.setVisibility(View.GONE);
                break;

            case 5:
                viewHolder.connectionIcon.setImageResource(R.drawable.ic_device_disconnected);
                viewHolder.stateView.setText(R.string.notice_device_media_pairing);
                viewHolder.disconnectButton.setVisibility(View.GONE);
                break;

            // State 12 pairs the media-connected icon with the data-connecting text.
            case 12:
                viewHolder.connectionIcon.setImageResource(R.drawable.ic_device_media_connected);
                viewHolder.stateView.setText(R.string.notice_device_data_connecting);
                viewHolder.disconnectButton.setVisibility(View.GONE);
                break;

            case 11:
                viewHolder.connectionIcon.setImageResource(R.drawable.ic_device_connected);
                viewHolder.stateView.setText(R.string.notice_device_connected);
                viewHolder.disconnectButton.setVisibility(View.VISIBLE);
                // Attaches a new listener on each bind in state 11; it does not depend on which
                // entry was clicked.
                viewHolder.disconnectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showDisconnectDialog();
                    }
                });
                break;
        }

        // Set on every bind, which for a reused row stores the same holder again.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Pairs a device, which may be null, with the numeric state that getView switches on.
     */
    public static class DeviceItem {
        public BluetoothDevice device;
        public int state;

        public DeviceItem(BluetoothDevice device, int state) {
            this.device = device;
            this.state = state;
        }
    }

    public final class DeviceViewHolder
    {
        public ImageView connectionIcon = null;
        public TextView nameView = null;
        public TextView stateView = null;
        public ImageButton disconnectButton = null;

    }
}
