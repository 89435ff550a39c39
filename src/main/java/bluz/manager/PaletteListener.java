/*
 * Colour arrives as separate red, green and blue ints, and alpha separately.
 */
package bluz.manager;

/**
 * Palette colour and alpha changes from the status answer.
 */
public interface PaletteListener
{
    void onColorChanged(int red, int green, int blue);

    void onAlphaChanged(int alpha);
}
