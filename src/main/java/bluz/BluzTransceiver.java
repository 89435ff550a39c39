/*
 * Owns a BluzConnection over a ByteStream and routes its frames. The connection reports each frame
 * through onNonMainMessage on its own thread. Three codes (folder listings and feature bits) are
 * handled there directly, and everything else is posted to BluzMessageHandler for the Looper
 * thread. Callers set the public listener fields before sending a request with sendCommand or
 * sendSimpleCommand, and the handler reads and often clears them when the reply arrives.
 */
package bluz;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bluz.client.FolderDataListener;
import bluz.client.ResponseListener;
import bluz.manager.BluzManager;
import bluz.manager.FolderEntry;
import bluz.manager.FolderListener;
import bluz.transport.ByteStream;
import lamp.LampController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class BluzTransceiver implements SegmentListener {
    public BluzConnection connection = null;

    public DeviceListener deviceListener = null;

    public HeaderListener statusListener = null;

    public EntryListListener nameListener = null;

    public PayloadListListener folderListener = null;

    public ChunkListListener fileListener = null;

    public DataBlockListener modeListener = null;

    public IndexedBytesListener resultListener = null;

    public RecordListListener songListListener = null;

    public ParsedRecordListener countListener = null;

    public ItemListListener volumeListener = null;

    public FolderDataListener musicFolderListener = null;

    /**
     * -1 has every bit set, so until a 16642 reply is stored, 16658 records are sized as if all
     * optional blocks were present: 70 + 93 + 53 * 3 = 322 bytes each.
     */
    public int supportedFeatures = -1;

    /**
     * Stays null until the end of the constructor; frames routed here before then are logged and
     * dropped.
     */
    public Handler handler = null;

    public FrameListener supportListener = null;

    public FrameListener customInfoListener = null;

    public BytesListener customDataListener = null;

    public ResponseListener responseListener = null;

    /**
     * 构造
     *
     * @param streams 输入输出流
     */
    public BluzTransceiver(ByteStream streams) {
        // The poll thread starts before this object is registered as frameListener and before the
        // handler exists. A frame that reaches onNonMainMessage in that gap finds handler still
        // null.
        BluzConnection connection = this.connection = new BluzConnection(streams);
        Log.d("BluzTransceiver", "start() called with: ");
        connection.pollThread.start();

        this.connection.frameListener = this;
        // Created on the thread running this constructor, which must have a Looper; posted frames
        // are later handled on that thread.
        handler = new BluzMessageHandler(this);
    }

    /**
     * 处理非主线程
     *
     * @param what
     * @param arg1
     * @param arg2
     * @param buffer
     */
    @Override
    public void onNonMainMessage(int what, int arg1, int arg2, byte[] buffer) {
        // These three codes are processed right here on the connection's thread; every other code
        // is posted to the handler.
        boolean dealInNonMainThread = false;
        // when ack some file's info, process in non-main thread
        dealInNonMainThread = (what == 16643 || what == 16690 || what == 16642);

        if (dealInNonMainThread) {
            Log.i("BluzClient", "notify dealNonMainThread");
            if (what == 16643 || what == 16690) {
                Log.i("BluzClient", "ANS_MUSIC_FOLDER :" + arg1);
                if (null != musicFolderListener) {
                    // Items are 32 bytes each, bounded by both arg1 and the buffer. With arg1 = 4
                    // and 100 bytes, three items are read and the fourth is skipped because 128 >
                    // 100.
                    ArrayList<ShortPayloadRecord> items = new ArrayList<>();
                    for (int i = 0; i < arg1 && (i + 1) * 32 <= buffer.length; i++) {
                        items.add(new ShortPayloadRecord(buffer, i * 32));
                    }

                    FolderListener folderListener = (FolderListener) musicFolderListener;
                    // The manager's list is replaced wholesale on each reply, so entries from an
                    // earlier listing never survive.
                    folderListener.manager.folderEntries.clear();
                    // entry ids are numbered from 16
                    int index = 16;
                    for (ShortPayloadRecord item : items) {
                        String name = null;
                        FolderEntry entry = new FolderEntry();
                        entry.index = item.classification;
                        byte[] nameBytes = item.payload;
                        // item.number must be a valid index into BluzManager.encodingNames.
                        String charsetName = BluzManager.encodingNames[item.number];
                        int length = nameBytes.length;
                        // "ANSI" is resolved from the default locale: zh_cn gives GB18030, zh_tw
                        // or zh_hk give BIG5, ja_jp gives Shift_JIS, ko_kr gives EUC-KR, and
                        // anything else, such as en_us, gives GBK.
                        if (charsetName.equals("ANSI")) {
                            String language = Locale.getDefault().toString().toLowerCase();
                            Log.d("BluzManager", "language: " + language);
                            if (language.contains("zh_cn")) {
                                charsetName = "GB18030";
                            } else if (!language.contains("zh_tw") && !language.contains("zh_hk")) {
                                if (language.contains("ja_jp")) {
                                    charsetName = "Shift_JIS";
                                } else if (language.contains("ko_kr")) {
                                    charsetName = "EUC-KR";
                                } else {
                                    charsetName = "GBK";
                                }
                            } else {
                                charsetName = "BIG5";
                            }
                        }
                        // the name ends at the first zero character
                        int end;
                        // UTF-16 names are scanned in byte pairs for a double zero; the bytes 41
                        // 00 42 00 00 00 give end = 4. Other charsets stop at the first zero byte.
                        // With no terminator, end covers the whole array, rounded down to an even
                        // length for UTF-16 (5 bytes give 4).
                        if (charsetName.startsWith("UTF-16")) {
                            end = 0;
                            while (end + 1 < length && !(nameBytes[end] == 0 && nameBytes[end + 1] == 0)) {
                                end += 2;
                            }
                        } else {
                            for (end = 0; end < length && nameBytes[end] != 0; end++) {
                            }
                        }
                        // If the charset is unsupported, name stays null and the entry is still
                        // added with a null name.
                        try {
                            name = new String(nameBytes, 0, end, charsetName);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        entry.name = name;
                        entry.index = index;
                        index++;
                        folderListener.manager.folderEntries.add(entry);
                    }
                    // Releases the thread waiting on the manager's latch. Clearing the listener
                    // limits each registration to one listing.
                    folderListener.manager.folderLatch.countDown();
                    musicFolderListener = null;
                }
            } else if (what == 16642) {
                Log.i("BluzClient", "Ans_SUPPORT_FEATURE :" + arg1);
                if (null != supportListener) {
                    // The feature bits are stored only while a supportListener is registered;
                    // otherwise the reply is logged and supportedFeatures keeps its previous
                    // value.
                    supportedFeatures = arg1;
                    supportListener.onFrame(what, arg1, arg2, buffer);
                }
            } else {
                Log.w("BluzClient", "invalid command in non main thread:" + what);
            }
        } else {
            if (handler != null) {
                // The frame's code, arguments and buffer become what, arg1, arg2 and obj, which
                // handleMessage reads back.
                Message msg = handler.obtainMessage(what, arg1, arg2, buffer);
                handler.sendMessage(msg);
            } else {
                Log.w("BluzClient", "Handler not ready yet");
            }
        }
    }

    /**
     * 发送命令
     *
     * @param cmd
     * @param arg1
     * @param arg2
     * @param buffer
     */
    public final void sendCommand(int cmd, int arg1, int arg2, byte[] buffer) {
        BluzConnection connection = this.connection;
        // When the connection is not running, the command is dropped without any error. Exceptions
        // while queuing go to the connection's onError.
        if (connection.running) {
            try {
                if (cmd != 20736
                        && cmd != 16640)
                    Log.i("BluzTransceiver", "send key:" + cmd);
                // large or overlapping commands go through the pending queue
                if (!connection.flagged && (buffer == null || buffer.length < 600)) {
                    byte[] packet = LampController.buildPacket(cmd, arg1, arg2, buffer);
                    connection.scheduler.execute(new WriteSegmentTask(connection, packet));
                } else {
                    connection.segment = new OutgoingSegmentState(cmd, arg1, arg2, buffer);
                    connection.outgoingBytes = null;
                    connection.writeSegment();
                }
            } catch (Exception e) {
                connection.onError(e);
            }
        }
    }

    /**
     *简单命令
     *
     * @param cmd
     */
    public final void sendSimpleCommand(int cmd) {
        // Both arguments are Integer.MIN_VALUE and there is no payload, so the command takes the
        // direct path whenever the connection is not flagged.
        sendCommand(cmd, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
    }
}
