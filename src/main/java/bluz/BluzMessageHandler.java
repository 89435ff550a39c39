/*
 * Dispatches device frames on the handler's thread. handleMessage switches on msg.what, parses the
 * msg.obj bytes into record objects and hands them to listener fields on the shared
 * BluzTransceiver. Most listeners are cleared after one delivery, so the next request must
 * register again; the 16659, 16660 and 16658 listeners stay registered. The 16640 branch decodes a
 * 24-byte header plus an optional mode block and compares each field with the cached values on the
 * BluzManager. It writes back changes, fires change callbacks and arms the next poll. Any other
 * code goes to the custom frame and byte listeners.
 */
package bluz;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalbebex.citilux.feature.MainActivity;

import app.alarm.model.LightState;
import app.ui.callback.MainActivityRef;
import bluz.client.ResponseListener;
import bluz.manager.BluzManager;
import bluz.manager.DeviceInfoHandler;
import bluz.manager.DialogListener;
import bluz.manager.EventListener;
import bluz.manager.InputStateListener;
import bluz.manager.ModeListener;
import bluz.manager.MusicStateListener;
import bluz.manager.PaletteListener;
import bluz.manager.PlayerStatusListener;
import bluz.manager.PlugListener;
import bluz.manager.PowerListener;
import bluz.manager.ResponseCallback;
import bluz.manager.SwitchListener;
import lamp.LampController;

import java.util.ArrayList;
import java.util.function.Consumer;

//hand message from bluetooth devies! 

public class BluzMessageHandler extends Handler {
    /**
     * Shared with BluzTransceiver, which builds this handler with itself. Every branch reads its
     * listener from here and often writes null back, so registration and consumption of replies
     * meet on this object.
     */
    public final BluzTransceiver transceiver;

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread.
     * handleMessage therefore runs on the thread that created the BluzTransceiver, and that thread
     * must have a Looper.
     */
    public BluzMessageHandler(BluzTransceiver transceiver) {
        this.transceiver = transceiver;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every parsing branch assumes msg.obj holds a byte[]; the lengths checked below are that
        // array's length.
        byte[] buffer = (byte[]) msg.obj;
        if (msg.what != 16640)
            Log.v("BluzClient", "msg what:" + msg.what);

        switch (msg.what) {
            // The reply's arg1 and raw bytes go to the listener unparsed. Clearing the listener
            // afterwards means only the first 16657 after registration is delivered, and later
            // ones are ignored until a new listener is set.
            case 16657: {
                IndexedBytesListener listener = transceiver.resultListener;
                if (listener != null) {
                    listener.onIndexedBytes(msg.arg1, buffer);
                    transceiver.resultListener = null;
                }
                break;
            }

            case 16656: {
                DataBlockListener listener = transceiver.modeListener;
                if (listener != null) {
                    DataBlockRecord record = new DataBlockRecord(buffer, 0);
                    listener.onDataBlock(record);
                    transceiver.modeListener = null;
                }
                break;
            }

            // Splits the payload into 4-byte SegmentRecords and drops any tail shorter than 4. A
            // 10-byte buffer gives records at offsets 0 and 4, and its last 2 bytes are ignored.
            // An empty buffer still delivers an empty list and consumes the listener.
            case 16672: {
                EntryListListener listener = transceiver.nameListener;
                if (listener != null) {
                    ArrayList<SegmentRecord> records = new ArrayList<>();
                    for (int i = 0; i + 4 <= buffer.length; i += 4) {
                        records.add(new SegmentRecord(buffer, i));
                    }

                    listener.onEntries(records);
                    transceiver.nameListener = null;
                }
                break;
            }

            // Same split with a 44-byte stride. A 100-byte buffer yields records at 0 and 44, and
            // the remaining 12 bytes are skipped.
            case 16688: {
                ChunkListListener listener = transceiver.fileListener;
                if (listener != null) {
                    ArrayList<DeviceRecord> records = new ArrayList<>();
                    for (int i = 0; i + 44 <= buffer.length; i += 44) {
                        records.add(new DeviceRecord(buffer, i));
                    }

                    listener.onChunks(records);
                    transceiver.fileListener = null;
                }
                break;
            }

            // The record count is bounded by both arg1 and the buffer size. With arg1 = 5 and 200
            // bytes, records are built at 0, 64 and 128, and the loop stops because 4 * 64 = 256 >
            // 200. An arg1 of zero or less delivers an empty list.
            case 16689: {
                PayloadListListener listener = transceiver.folderListener;
                if (listener != null) {
                    ArrayList<PayloadRecord> records = new ArrayList<>();
                    for (int i = 0; i < msg.arg1 && (i + 1) * 64 <= buffer.length; i++) {
                        records.add(new PayloadRecord(buffer, i * 64));
                    }

                    listener.onPayloads(records);
                    transceiver.folderListener = null;
                }
                break;
            }

            case 16691: {
                HeaderListener listener = transceiver.statusListener;
                if (listener != null) {
                    TripleByteHeader header = new TripleByteHeader(buffer, 0);
                    listener.onHeader(header);
                    transceiver.statusListener = null;
                }
                break;
            }

            // This listener is not cleared, so every 16659 frame is parsed and delivered for as
            // long as it stays registered.
            case 16659: {
                ParsedRecordListener listener = transceiver.countListener;
                if (null != listener) {
                    MusicFoldersStatusInfo info = new MusicFoldersStatusInfo(msg.arg1, buffer);
                    listener.onParsed(info);
                }
                break;
            }

            // Uses arg2, not arg1, as the count, with a 70-byte stride matching MusicFolderInfo.
            // This listener also stays registered.
            case 16660: {
                ItemListListener listener = transceiver.volumeListener;
                if (null != listener) {
                    ArrayList<MusicFolderInfo> items = new ArrayList<>();
                    for (int i = 0; i < msg.arg2 && (i + 1) * 70 <= buffer.length; i++) {
                        items.add(new MusicFolderInfo(buffer, i * 70));
                    }

                    listener.onItems(items);
                }
                break;
            }

            case 16658: {
                RecordListListener listener = transceiver.songListListener;
                if (listener != null) {
                    ArrayList<OptionalBlocksRecord> records = new ArrayList<>();
                    for (int i = 0; i < msg.arg1; i++) {
                        // record size depends on the optional blocks the device supports
                        int offset;
                        // The stride is recomputed on each pass from the current
                        // supportedFeatures. With only 0x1000000 and 0x2000000 set it is 70 + 93 =
                        // 163 bytes. With none of the five bits set it is 5. With all five set it
                        // is 70 + 93 + 53 * 3 = 322.
                        int supportedFeatures = transceiver.supportedFeatures;
                        if ((supportedFeatures & 0x1000000) != 0) {
                            offset = 70;
                        } else {
                            offset = 5;
                        }

                        if ((supportedFeatures & 0x2000000) != 0)
                            offset += 1 + 46 * 2;

                        if ((supportedFeatures & 0x4000000) != 0)
                            offset += 1 + 26 * 2;

                        if ((supportedFeatures & 0x8000000) != 0)
                            offset += 1 + 26 * 2;

                        if ((supportedFeatures & 0x10000000) != 0)
                            offset += 1 + 26 * 2;

                        // The long cast keeps offset * (i + 1) from overflowing int. The loop
                        // stops at the first record that would not fit, so an arg1 larger than the
                        // data yields fewer records instead of reading past the end.
                        if ((long) offset * (i + 1) > buffer.length)
                            break;

                        // The same feature bits go into the record so it parses the same optional
                        // blocks that set the stride.
                        records.add(new OptionalBlocksRecord(
                                buffer, offset * i, transceiver.supportedFeatures));
                    }

                    listener.onRecords(records);
                }
                break;
            }

            // deviceListener must be a DeviceInfoHandler because of the cast below. Its manager
            // holds the cached device state that each header field is compared with, and a
            // callback fires only when a value differs from the cache.
            case 16640: {
                DeviceListener listener = transceiver.deviceListener;
                if (listener != null) {
                    ExtendedHeader header = new ExtendedHeader(buffer, 0);
                    StatusInfo statusInfo = null;
                    InputStatus inputStatus = null;
                    PaletteInfo paletteInfo = null;
                    IntRecord intRecord = null;
                    FlagByte flagByte = null;
                    // a mode specific block follows the 24 byte header
                    if (buffer.length > 24) {
                        // typeCode chooses the parser for the trailing block: 0x03 input status,
                        // 0x04 status, 0x05 a single flag, 0x0d and 0x15 palette, and anything
                        // else an IntRecord.
                        switch (header.typeCode) {
                            case 0x03:
                                inputStatus = new InputStatus(buffer, 24);
                                break;
                            case 0x04:
                                statusInfo = new StatusInfo(buffer, 24);
                                break;
                            case 0x05:
                                flagByte = new FlagByte(buffer, 24);
                                break;
                            case 0x0d:
                            case 0x15:
                                paletteInfo = new PaletteInfo(buffer, 24);
                                break;
                            default:
                                intRecord = new IntRecord(buffer, 24);
                                break;
                        }
                    }

                    DeviceInfoHandler infoHandler = (DeviceInfoHandler) listener;
                    BluzManager manager = infoHandler.manager;
                    // intRecord.state 2 becomes play state 1 and every other value becomes 2. The
                    // loop mode is the record's value byte, and each of the two fires its own
                    // callback only on change.
                    if (intRecord != null) {
                        int musicPlayState;
                        if (intRecord.state == 2) {
                            musicPlayState = 1;
                        } else {
                            musicPlayState = 2;
                        }
                        if (manager.musicPlayState != musicPlayState) {
                            manager.musicPlayState = musicPlayState;
                            MusicStateListener musicListener = manager.musicListener;
                            if (musicListener != null) {
                                musicListener.onPlayStateChanged(musicPlayState);
                            }
                        }
                        byte loopMode = intRecord.value;
                        if (manager.loopMode != loopMode) {
                            manager.loopMode = loopMode;
                            MusicStateListener musicListener = manager.musicListener;
                            if (musicListener != null) {
                                musicListener.onLoopModeChanged(loopMode);
                            }
                        }
                    }

                    manager = infoHandler.manager;
                    if (statusInfo != null) {
                        byte level = statusInfo.level;
                        // The level is cached only while statusEnabled is set. While it is
                        // disabled the cache keeps the old level, so the first frame after
                        // re-enabling still sees a difference and notifies.
                        if (manager.statusLevel != level && manager.statusEnabled) {
                            manager.statusLevel = level;
                            PlayerStatusListener statusListener = manager.statusListener;
                            if (statusListener != null) {
                                statusListener.onLevelChanged(level);
                            }
                        }
                        int value = statusInfo.value;
                        if (manager.statusValue != value) {
                            manager.statusValue = value;
                            PlayerStatusListener statusListener = manager.statusListener;
                            if (statusListener != null) {
                                statusListener.onValueChanged(value);
                            }
                        }
                        // Mode 1 gives state 3 whatever the flag. Otherwise flag 0 gives 1 and any
                        // other flag gives 2; for example mode 0 with flag 5 gives 2.
                        int playState;
                        if (statusInfo.mode == 1) {
                            playState = 3;
                        } else if (statusInfo.flag == 0) {
                            playState = 1;
                        } else {
                            playState = 2;
                        }
                        if (manager.playState != playState) {
                            manager.playState = playState;
                            PlayerStatusListener statusListener = manager.statusListener;
                            if (statusListener != null) {
                                statusListener.onStateChanged(playState);
                            }
                        }
                        // playTransition moves to 2 whenever mode is 1, and from 2 to 3 on the
                        // first later frame with mode 0. Other modes leave it unchanged.
                        byte mode = statusInfo.mode;
                        if (mode == 1) {
                            manager.playTransition = 2;
                        } else if (mode == 0 && manager.playTransition == 2) {
                            manager.playTransition = 3;
                        }
                    }

                    manager = infoHandler.manager;
                    if (inputStatus != null) {
                        // Input state 2 maps to 1 and every other value maps to 2, so the cached
                        // inputState only ever holds 1 or 2 after this runs.
                        int inputState = 2;
                        if (inputStatus.state == 2) {
                            inputState = 1;
                        }
                        if (manager.inputState != inputState) {
                            manager.inputState = inputState;
                            InputStateListener inputListener = manager.inputListener;
                            if (inputListener != null) {
                                inputListener.onInputStateChanged(inputState);
                            }
                        }
                    }

                    manager = infoHandler.manager;
                    // The manager's volume and maxVolume are updated whenever either differs.
                    // LightState.volume and LampController.volumeCallback are touched only if a
                    // modeListener is registered, so without one a change is absorbed into the
                    // cache and never reported.
                    if (manager.volume != header.volume || manager.maxVolume != header.maxVolume) {
                        byte volume = header.volume;
                        manager.volume = volume;
                        manager.maxVolume = header.maxVolume;
                        ModeListener modeListener = manager.modeListener;
                        if (modeListener != null) {
                            LightState.volume = volume;
                            Consumer<Integer> volumeCallback = LampController.volumeCallback;
                            if (volumeCallback != null) {
                                volumeCallback.accept((int) volume);
                            }
                        }
                    }
                    // Battery and charge are only cached; no listener is called for them.
                    if (manager.battery != header.battery || manager.charge != header.charge) {
                        manager.battery = header.battery;
                        manager.charge = header.charge;
                    }
                    byte soundEffect = header.soundEffect;
                    if (manager.soundEffect != soundEffect) {
                        manager.soundEffect = soundEffect;
                    }
                    byte powerState = header.powerState;
                    if (manager.powerState != powerState) {
                        manager.powerState = powerState;
                        PowerListener powerListener = manager.powerCallback;
                        if (powerListener != null) {
                            powerListener.onPowerStateChanged(powerState);
                        }
                    }
                    byte powerFlag = header.powerFlag;
                    if (manager.powerFlag != powerFlag) {
                        manager.powerFlag = powerFlag;
                        PowerListener powerListener = manager.powerCallback;
                        if (powerListener != null) {
                            powerListener.onPowerFlagChanged(powerFlag);
                        }
                    }
                    // A card state of 1 sets modeRefresh, which forces the mode block below to run
                    // even when the mode is unchanged, provided the manager is active. The plug
                    // listener reports any nonzero card state as true.
                    byte cardState = header.cardState;
                    if (cardState != manager.cardState) {
                        manager.cardState = cardState;
                        if (cardState == 1) {
                            manager.modeRefresh = true;
                        }
                        PlugListener plugListener = manager.plugListener;
                        if (plugListener != null) {
                            plugListener.onCardChanged(manager.cardState != 0);
                        }
                    }
                    byte uhostState = header.uhostState;
                    if (uhostState != manager.uhostState) {
                        manager.uhostState = uhostState;
                        if (uhostState == 1) {
                            manager.modeRefresh = true;
                        }
                        PlugListener plugListener = manager.plugListener;
                        if (plugListener != null) {
                            plugListener.onUhostChanged(manager.uhostState != 0);
                        }
                    }
                    // && binds tighter than ||, so this runs when the mode differs or when the
                    // manager is active with a pending refresh. modeRefresh is cleared on every
                    // run. The cast below requires modeListener to be a MainActivityRef, whose
                    // activity gets its pending-mode flag cleared.
                    if (manager.mode != header.typeCode || manager.isActive() && manager.modeRefresh) {
                        manager.modeRefresh = false;
                        Log.i("BluzManager", "mode changed. from " + manager.mode + " to " + header.typeCode);
                        // The header's typeCode is stored in manager.mode, and the same value
                        // narrowed to byte is published to the static
                        // MainActivity.selectedMusicIndex.
                        byte mode = (byte) (manager.mode = header.typeCode);
                        ModeListener modeListener = manager.modeListener;
                        if (modeListener != null) {
                            MainActivityRef activityRef = (MainActivityRef) modeListener;
                            MainActivity.selectedMusicIndex = mode;
                            MainActivity activity = activityRef.activity;
                            if (activity.modePending) {
                                activity.modePending = false;
                            }
                        }
                    }
                    // The event code is cached only when an eventListener exists. Without one, the
                    // same code keeps comparing as new, so a listener registered later is told the
                    // current code on the next frame.
                    byte eventCode = header.eventCode;
                    if (manager.eventCode != eventCode) {
                        EventListener eventListener = manager.eventListener;
                        if (eventListener != null) {
                            manager.eventCode = eventCode;
                            eventListener.onEvent(eventCode);
                        }
                    }
                    byte lineInState = header.lineInState;
                    if (lineInState != manager.lineInState) {
                        manager.lineInState = lineInState;
                        PlugListener plugListener = manager.plugListener;
                        if (plugListener != null) {
                            // Line-in reports true only for the value 1, while USB below reports
                            // true for any nonzero value.
                            plugListener.onLineInChanged(lineInState == 1);
                        }
                    }
                    byte usbState = header.usbState;
                    if (usbState != manager.usbState) {
                        manager.usbState = usbState;
                        PlugListener plugListener = manager.plugListener;
                        if (plugListener != null) {
                            plugListener.onUsbChanged(usbState != 0);
                        }
                    }
                    // dialogType is not cached, so a nonzero value fires on every frame that
                    // carries it. Type 1 shows a dialog with a ResponseCallback bound to the
                    // manager, type 5 cancels, and any other nonzero type updates with
                    // dialogValue.
                    byte dialogType = header.dialogType;
                    if (dialogType != 0) {
                        DialogListener dialogListener = manager.dialogListener;
                        if (dialogListener != null) {
                            if (dialogType == 1) {
                                dialogListener.onShow(header.dialogArg, header.dialogValue,
                                        new ResponseCallback(manager));
                            } else if (dialogType == 5) {
                                dialogListener.onCancel();
                            } else {
                                dialogListener.onUpdate(header.dialogValue);
                            }
                        }
                    }

                    manager = infoHandler.manager;
                    // The old components are saved before all three are overwritten, so a change
                    // to any of red, green or blue yields one onColorChanged call with the new
                    // triple. Alpha is compared and reported separately.
                    if (paletteInfo != null) {
                        int oldRed = manager.red;
                        int oldGreen = manager.green;
                        int oldBlue = manager.blue;
                        int red = manager.red = paletteInfo.red;
                        int green = manager.green = paletteInfo.green;
                        int blue = manager.blue = paletteInfo.blue;
                        if (red != oldRed || green != oldGreen || blue != oldBlue) {
                            PaletteListener paletteListener = manager.paletteListener;
                            if (paletteListener != null) {
                                paletteListener.onColorChanged(manager.red, manager.green, manager.blue);
                            }
                        }
                        int oldAlpha = manager.alpha;
                        int alpha = paletteInfo.alpha;
                        manager.alpha = alpha;
                        if (alpha != oldAlpha) {
                            PaletteListener paletteListener = manager.paletteListener;
                            if (paletteListener != null) {
                                paletteListener.onAlphaChanged(alpha);
                            }
                        }
                    }

                    manager = infoHandler.manager;
                    if (flagByte != null) {
                        int switchState;
                        // Only flag value 1 counts as on; every other value, including negatives,
                        // maps to 0.
                        if (flagByte.flag == 1) {
                            switchState = 1;
                        } else {
                            switchState = 0;
                        }
                        if (manager.switchState != switchState) {
                            manager.switchState = switchState;
                            SwitchListener switchListener = manager.switchListener;
                            if (switchListener != null) {
                                switchListener.onSwitchChanged(switchState);
                            }
                        }
                    }

                    // Every 16640 frame with a device listener resets the retry count, marks the
                    // manager as waiting and schedules the next poll with the argument 400.
                    manager = infoHandler.manager;
                    manager.pollRetries = 0;
                    manager.pollWaiting = true;
                    manager.schedulePoll(400);
                }
                // the answer to the poll that sendTask sent
                ResponseListener responseListener = transceiver.responseListener;
                if (responseListener != null) {
                    transceiver.responseListener = null;
                    responseListener.onResponse(msg.what, msg.arg1, msg.arg2, buffer);
                }
                break;
            }

            default: {
                // An unmatched code may reach both custom listeners. The frame listener gets the
                // raw fields, and the byte listener gets them packed again by
                // LampController.buildPacket, the same builder sendCommand uses for outgoing
                // packets.
                FrameListener listener = transceiver.customInfoListener;
                if (listener != null) {
                    Log.i("BluzClient", "OnCustomInfoListener");
                    listener.onFrame(msg.what, msg.arg1, msg.arg2, (byte[]) msg.obj);
                }

                BytesListener dataListener = transceiver.customDataListener;
                if (null != dataListener) {
                    Log.v("BluzClient", "handle custom data" + msg.what);
                    dataListener.onBytes(LampController.buildPacket(msg.what, msg.arg1, msg.arg2, (byte[]) msg.obj));
                }

                break;
            }
        }
    }
}
