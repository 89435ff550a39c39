/*
 * Hex dumps of byte buffers for the log, with each byte written as two upper-case digits and a
 * space between bytes.
 */
package util;

/**
 * Hex dumps for the log.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    /** The first len bytes as space-separated hex pairs, for example "01 FE". */
    public static String toHex(byte[] bytes, int len) {
        // A null buffer gives an empty string instead of throwing.
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Stops at len or at the array end, whichever comes first, so a len larger than the buffer
        // cannot overrun.
        for (int i = 0; i < len && i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // High nibble, then low nibble: 0xFE gives "FE".
            sb.append(DIGITS[(bytes[i] & 0xff) >> 4]).append(DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
