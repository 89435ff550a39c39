/*
 * Runs one device session through a BluzTransceiver. The constructor sends the feature query and
 * starts a worker thread that waits for the feature reply, and for the folder reply when feature 4
 * is supported. The worker then starts the status poll and posts the ready callback to the
 * handler. Each poll cycle has sendTask send a status query and arm pollTask as its timeout, while
 * ResponseCallback schedules the next query after an idle reply. pollTask resends after a missed
 * reply and gives up after maxPollRetries.
 */
package bluz.manager;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.alarm.data.ColorListener;
import app.alarm.model.LightState;
import bluz.BluzTransceiver;
import bluz.FrameListener;
import bluz.transport.DeviceLink;
import com.jalbebex.citilux.feature.MainActivity;
import com.jalbebex.citilux.feature.MainActivity.CommandListener;
import lamp.LampController;
import device.BluzDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class BluzManager {
	public BluzTransceiver bluzClient = null;
	public DeviceLink device = null;

	public static String[] encodingNames = new String[] { "ANSI", // 
			"UTF-16LE", //
			"UTF-16BE",//
			"UTF-8" };

	public int volumeMode;
	public int volumeLevel;
	public int deviceIndex;
	public int eqMode;
	public int repeatMode;
	public int shuffleMode;
	public int trackTotal;
	public int trackIndex;
	public int fileCount;
	public int batteryLevel;
	public boolean connected;
	public int retryCount;
	public int timeout;
	public int version;
	public int queueSize;
	public int powerState;

	public int hourFormat;
	public int tempUnit;
	public int lastCommand;
	public int pendingQueryId;
	public int offsetValue;
	public PendingRequest pendingRequest;
	public FeatureListener featureListener;
	public ReadyListener readyListener;
	public SettingsListener settingsListener;
	public TrackListener trackListener;

	public CustomCommandListener customCommandListener;
	public int mode;
	public ArrayList<FolderEntry> folderEntries = new ArrayList<>();
	public CountDownLatch folderLatch;
	public int lastResult;
	public CountDownLatch readyLatch;
	public int brightness;
	public int pendingCount;
	public byte statusByte;
	public Thread workerThread;
	/**
	 * True once the last status query is answered or a resend is due; sendTask only sends while it
	 * is true, and pollTask treats false as a missed reply.
	 */
	public boolean pollWaiting;
	public int pollRetries;
	public boolean pollEnabled;
	/**
	 * While true, ResponseCallback leaves pollWaiting false, so the reply counts as missed when
	 * pollTask fires.
	 */
	public boolean busy;
	/**
	 * Bitmask read by isFeatureSupported; this default holds until FeatureSupportListener stores
	 * the device's reply.
	 */
	public long supportedFeatures = 66755;
	public DeviceListener deviceCallback;
	public StatusListener statusCallback;
	public DataListener dataCallback;
	public ModeListener modeListener;
	public PowerListener powerCallback;
	public SensorListener sensorCallback;

	// status answer (0x4100) values and their listeners, see BluzMessageHandler
	public int musicPlayState;
	public MusicStateListener musicListener;
	public byte loopMode;
	public byte statusLevel;
	public boolean statusEnabled = true;
	public PlayerStatusListener statusListener;
	public int statusValue;
	public int playState;
	public int playTransition;
	public int inputState;
	public InputStateListener inputListener;
	public byte volume;
	public byte maxVolume;
	public byte battery;
	public byte charge;
	public byte soundEffect;
	public byte powerFlag;
	public byte cardState;
	public boolean modeRefresh;
	public PlugListener plugListener;
	public byte uhostState;
	public byte eventCode;
	public EventListener eventListener;
	public byte lineInState;
	public byte usbState;
	public DialogListener dialogListener;
	public int red;
	public int green;
	public int blue;
	public int alpha;
	public PaletteListener paletteListener;
	public int switchState;
	public SwitchListener switchListener;

	/**
	 * True while the status poll is on.
	 */
	public boolean isActive() {
		return pollEnabled;
	}

	/**
	 * Keeps the request; it also receives mode changes from the status answer.
	 */
	public void setPendingRequest(PendingRequest req) {
		pendingRequest = req;
		modeListener = req;
	}

	/**
	 * Sends command 21249 with no payload and stops polling. Clearing the flag makes any queued
	 * sendTask return early, and the interrupt breaks ConfirmReadyTask out of a latch wait.
	 */
	public void release() {
		bluzClient.sendCommand(21249, 0, Integer.MIN_VALUE, null);

		pollEnabled = false;

		handler.removeCallbacks(pollTask);

		workerThread.interrupt();
	}

	public void setPollEnabled(boolean enabled) {
		pollEnabled = enabled;
		if (enabled) {
			schedulePoll(100);
		}
	}

	/**
	 * Adds a per-group base to a code that lies in that group's range, and returns -1 for an
	 * unknown group or an out-of-range code. For example, group 1 with code 24 gives 20504, group
	 * 3 with code 130 gives 20866, and group 1 with code 40 gives -1.
	 */
	public static int encodeCommand(int group, int code) {
		int i = -1;
		switch (group) {
		case 1:
			if ((code >= 24) && (code <= 33)) {
				i = code + 20480;
			}
			break;
		case 2:
			if ((code >= 0 && code <= 9) || (code >= 50 && code <= 99)) {
				i = code + 17152;
			}
			break;
		case 3:
			if ((code >= 112) && (code <= 191)) {
				i = code + 20736;
			}
			break;
		case 4:
			if ((code >= 112) && (code <= 191)) {
				i = code + 21248;
			}
			break;
		case 5:
			if ((code >= 112) && (code <= 191)) {
				i = code + 16640;
			}
			break;
		}

		return i;
	}

	/**
	 * Removing sendTask first keeps at most one query queued, so repeated calls only move its
	 * start.
	 */
	public final void schedulePoll(int delayMs) {
		handler.removeCallbacks(sendTask);
		handler.postDelayed(sendTask, delayMs);
	}

	/**
	 * Order matters: the listeners and readyLatch are in place before the feature query goes out,
	 * because FeatureSupportListener counts readyLatch down when the reply arrives, and the worker
	 * thread blocks until then.
	 */
	public BluzManager(DeviceLink link, ReadyListener readyListener) {
		this.folderLatch = null;
		this.readyLatch = null;
		this.pollWaiting = true;
		this.pollRetries = 0;
		this.pollEnabled = true;
		this.busy = false;

		Log.v("BluzManager", "BluzManager create");
		this.device = link;
		this.readyListener = readyListener;

		// Throws ClassCastException for any DeviceLink that is not a BluzDevice.
		BluzDevice bluetoothLink = (BluzDevice) link;

		bluzClient = new BluzTransceiver(bluetoothLink);
		bluzClient.deviceListener = new DeviceInfoHandler(this);
		this.readyLatch = new CountDownLatch(1);
		Log.i("BluzManager", this.readyLatch.toString());
		this.bluzClient.supportListener = new FeatureSupportListener(this);
		Log.i("BluzClient", "send QUE_SUPPORT_FEATURE");
		this.bluzClient.sendSimpleCommand(20738);
		Log.i("BluzManager", "getSupportFeature end" + this.readyLatch.toString());

		workerThread = new Thread(new ConfirmReadyTask(this));
		workerThread.start();
	}

	/**
	 * Sets the tracked command, shuffle, query and power values to -1 and drops the pending
	 * request; the argument is unused. A power state of -1 makes isIdle return true.
	 */
	public void reset(PendingRequest req) {
		lastCommand = -1;
		shuffleMode = -1;
		pendingQueryId = -1;
		powerState = -1;
		pendingRequest = null;
	}

	/**
	 * Listed modes use fixed codes, and mode 0 gives 20490. Any other mode gives 20480 plus its
	 * low byte, so mode 6 gives 20486 and mode 300 gives 20480 + 44 = 20524.
	 */
	public void sendCommand(int mode) {
		int i = 20490;

		switch (mode) {
		case 0:
			i = 20490;
			break;
		case 1:
			i = 20495;
			break;
		case 2:
			i = 20496;
			break;
		case 3:
			i = 20492;
			break;
		case 4:
			i = 20493;
			break;
		case 5:
			i = 20501;
			break;
		case 13:
			i = 20499;
			break;
		case 21:
			i = 20500;
			break;
		case 8:
			i = 20494;
			break;
		case 9:
			i = 20498;
			break;
		case 10:
			i = 20497;
			break;
		default:
			i = 20480 + (mode & 0xFF);
			break;

		}
		this.bluzClient.sendSimpleCommand(i);
	}

	public void setCustomCommandListener(CustomCommandListener cl) {
		this.customCommandListener = cl;
		// Frames are only handled while a listener is set, and that listener must be a
		// MainActivity.CommandListener for the cast to succeed.
		this.bluzClient.customInfoListener = new FrameListener() {
			public void onFrame(int frameType, int arg1, int arg2, byte[] data) {
				Log.i("BluzManager", "mOnCustomCommandListener ready");
				CustomCommandListener listener = customCommandListener;
				if (listener != null) {
					CommandListener commandListener = (CommandListener) listener;
					// Clearing the 0x4100 bits lets both 135 and 16775 (16640 + 135) match; the
					// answer 20866 goes out through the manager held by MainActivity.
					if ((frameType & ~0x4100) == 135) {
						BluzManager manager = MainActivity.bluzManager;
						int key = encodeCommand(3, 130);
						manager.bluzClient.sendCommand(key, 0, 0, new byte[0]);
					}
					if (frameType == 16770) {
						// arg1 carries the color, arg2 packs three state bytes
						LightState.mode = arg2 >> 8 & 0xff;
						// Example: arg2 0x00050302 gives yellow 5, light 3, mode code 2.
						LightState.type = arg2 & 0xff;
						// Byte order is red, blue, green from high to low, so arg1 0x112233 gives
						// rgb(0x11, 0x33, 0x22).
						LightState.color = Color.rgb(arg1 >> 16 & 0xff, arg1 & 0xff, arg1 >> 8 & 0xff);
						LightState.effect = arg2 >> 16 & 0xff;
						// The listener receives mode code, color, light, yellow, in that order.
						int type = LightState.type;
						int color = LightState.color;
						int yellow = LightState.effect;
						int light = LightState.mode;
						ColorListener colorListener = LampController.colorListener;
						if (colorListener != null) {
							colorListener.onLightState(type, color, light, yellow);
						}
					}
				}
			}
		};
	}

	/**
	 * Sends eight bytes: year low byte, year high byte, month made 1-based from Calendar's 0-based
	 * value, day, 24-hour hour, minute, second, and a trailing zero.
	 */
	public void sendTime() {
		Calendar cal = Calendar.getInstance();
		byte yearLow = (byte)(cal.get(Calendar.YEAR)%256);
		byte yearHigh = (byte)(cal.get(Calendar.YEAR)/256);
		byte month = (byte)(cal.get(Calendar.MONTH)+1);
		byte day = (byte)(cal.get(Calendar.DAY_OF_MONTH));
		byte hour = (byte)(cal.get(Calendar.HOUR_OF_DAY));
		byte minute = (byte)(cal.get(Calendar.MINUTE));
		byte second = (byte)(cal.get(Calendar.SECOND));
		bluzClient.sendCommand(21248,0,Integer.MIN_VALUE,new byte[]{yearLow,yearHigh,month,day,hour,minute,second,0});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the manager; message
	 * 258 posts the ready callback only while readyListener is still set.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (msg.what == 258) {
				Log.i("BluzManager", "MESSAGE_MANAGER_READY");
				if (readyListener != null) {
					handler.post(new ClearReadyTask(BluzManager.this));
				}
			}
		}
	};

	/**
	 * True when the power state is none of 0, 3, 4, 8, 13 and 21.
	 */
	public final boolean isIdle() {
		int state = powerState;
		boolean idle = false;
		if (state != 0 && state != 8 && state != 13 && state != 21 && state != 3 && state != 4) {
			idle = true;
		}
		return idle;
	}

	public int pollIntervalMs = 5000;
	public int maxPollRetries = 5;

	/**
	 * Timeout armed by sendTask. If no reply has reset pollWaiting, it resends after 400 ms while
	 * pollRetries is below maxPollRetries, and otherwise drops the device's listener; either way
	 * the count rises. With 5, the timeouts at counts 0 to 4 resend and the sixth quits.
	 */
	public Runnable pollTask = new Runnable() {
		public synchronized void run() {
			if (!pollWaiting) {
				if (pollRetries < maxPollRetries) {
					Log.w("BluzManager", "poll no reponse time out: "
							+ pollIntervalMs + " ms, current times: "
							+ (pollRetries + 1) + " , max times: "
							+ maxPollRetries);
					pollWaiting = true;
					schedulePoll(400);
				} else {
					Log.w("BluzManager", "poll quit");
					BluzDevice link = (BluzDevice) device;
					link.setListener(null);

				}
				pollRetries++;
			}
		}
	};

	/**
	 * Arms the timeout before sending, then, under the manager's lock, marks the query unanswered
	 * and installs a fresh ResponseCallback before the status query goes out.
	 */
	public Runnable sendTask = new Runnable() {
		public synchronized void run() {
			if (!pollWaiting || !pollEnabled){
				return;
			}
			else{
				handler.removeCallbacks(pollTask);
				handler.postDelayed(pollTask, pollIntervalMs);
				synchronized(BluzManager.this){
					pollWaiting = false;
					bluzClient.responseListener = new ResponseCallback(BluzManager.this);
					bluzClient.sendSimpleCommand(20736);
				}
			}
		}
	};

	/**
	 * Tests one bit of supportedFeatures, so a value of 16 makes feature 4 supported; a long shift
	 * uses only the low six bits, so feature 64 tests bit 0.
	 */
	public boolean isFeatureSupported(int feature) {
		Log.i("BluzManager", "isFeature mSupportFeature "+String.valueOf(supportedFeatures));
		boolean b = false;
		long l = 1L << feature;

		if ((supportedFeatures & l) == 0)
			b = false;
		else
			b = true;

		Log.i("BluzManager", "isFeature " + feature + " Support " + b);
		return b;

	}
}
