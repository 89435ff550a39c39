/*
 * Reads red as a two-byte value through LampController.readShort, then green, blue and alpha as
 * single signed bytes, so 0xFF gives -1.
 */
package bluz;

import lamp.LampController;

public class PaletteInfo {
    public int red;
    public int green;
    public int blue;
    public int alpha;

    public PaletteInfo(byte[] buffer, int offset) {
        int i = offset;
        red = LampController.readShort(buffer, i);
        i += 2;
        green = buffer[i++];
        blue = buffer[i++];
        alpha = buffer[i++];
    }
}
