/*
 * One shared palette whose colour lookup returns the same fixed value for every index; reading
 * preferences changes nothing.
 */
package gui;

import android.content.SharedPreferences;

/** The colours of the move text. */
public class ColorPalette {
    private static final ColorPalette INSTANCE = new ColorPalette();

    public static ColorPalette instance() {
        return INSTANCE;
    }

    public void readColors(SharedPreferences prefs) {
    }

    public int getColor(int index) {
        return 0xFF808080;
    }
}
