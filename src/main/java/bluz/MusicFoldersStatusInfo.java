/*
 * Decodes a 16659 status. arg1 is split into four little-endian bytes, giving a play id from the
 * low two and a count from the high two. The first six buffer bytes are formatted as
 * colon-separated hex pairs, and bytes 6 and onward give a folder index.
 */
package bluz;

import android.util.Log;

import util.HexUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class MusicFoldersStatusInfo {

    public MusicFoldersStatusInfo(int arg1, byte[] buffer) {
        byte[] arg1Bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(arg1).array();
        Log.d("ContentValues", "RemoteMusicFoldersStatusInfo() called with: " + "arg1 = [" + HexUtil.toHex(arg1Bytes, arg1Bytes.length) + "], buffer = [" + HexUtil.toHex(buffer, buffer.length) + "]");
        // For arg1 = 0x00050003 the bytes are 03 00 05 00, so currentPlayId is 3 and fileCounts is
        // 5.
        int currentPlayId = (arg1Bytes[0] & 0x00ff) | ((arg1Bytes[1] << 8) & 0xff00);
        short fileCounts = (short) ((arg1Bytes[3] << 8 & 0xFF00) | ((arg1Bytes[2]) & 0x00FF));
        final int LEN = 6;
        String currentPlayUrl = "";
        if (LEN <= buffer.length) {
            final char[] digits = "0123456789ABCDEF".toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < LEN; i++) {
                sb.append(digits[(buffer[i] & 0xFF) >> 4]);
                sb.append(digits[buffer[i] & 0x0F]);
                if (i != LEN - 1)
                    sb.append(':');
            }
            currentPlayUrl = sb.toString().trim().toUpperCase(Locale.US);
        }

        short folderIndex = 0;
        if (buffer.length >= 10) {
            // The short cast keeps only the low 16 bits, so the result is byte 7 above byte 6.
            // Bytes 8 and 9 shift past those bits and do not change the value.
            folderIndex = (short) ((buffer[9] << 24) | (buffer[8] << 16) | (buffer[7] << 8) | (buffer[6] & 0xFF));
        }
    }

}
