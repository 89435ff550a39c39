/*
 * Parses one 70-byte folder entry from a 16660 reply: two shorts read with
 * LampController.readShort, one encoding byte, then 65 raw name bytes copied into
 * folderNameBuffer.
 */
package bluz;

import android.util.Log;

import lamp.LampController;
import util.HexUtil;

public class MusicFolderInfo {
    public short beginIndex;

    public short endIndex;

    public byte encType;

    public byte[] folderNameBuffer;

    public MusicFolderInfo(byte[] buffer, int offset) {
        folderNameBuffer = new byte[65];
        Log.d("ContentValues", "RemoteMusicFolderInfo() called with: " + " offset = [" + offset + "]");
        int i = offset;
        beginIndex = LampController.readShort(buffer, i);
        i += 2;
        endIndex = LampController.readShort(buffer, i);
        i += 2;
        encType = buffer[i++];

        // 2 + 2 + 1 + 65 = 70 bytes, matching the handler's stride. The buffer must hold offset +
        // 70 bytes for the copy to succeed.
        System.arraycopy(buffer, i, folderNameBuffer, 0, folderNameBuffer.length);
    }

    @Override
    public String toString() {
        // The name is not decoded here, so it is shown as hex from its raw bytes.
        return " beginIndex :"
                + beginIndex
                + " endIndex :"
                + endIndex
                + " encType :"
                + encType
                + " folderNameBuffer :"
                + HexUtil.toHex(folderNameBuffer, folderNameBuffer.length);
    }
}
