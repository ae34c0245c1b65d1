/*
 * Blends two colours channel by channel.
 */
package com.zalvilor.android.keyboard.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Per-channel linear blend from one opaque colour to another.
     */
    public static int changeColor(int fromColor, int toColor, float fraction) {
        // Example: from 0x000000 to 0xFFFFFF at 0.5, each channel is 0 + (int) 127.5 = 127; the
        // source alpha is dropped because Color.rgb builds an opaque colour.
        int red = Color.red(fromColor) + (int) ((Color.red(toColor) - Color.red(fromColor)) * fraction);
        int green = Color.green(fromColor) + (int) ((Color.green(toColor) - Color.green(fromColor)) * fraction);
        int blue = Color.blue(fromColor) + (int) ((Color.blue(toColor) - Color.blue(fromColor)) * fraction);
        return Color.rgb(red, green, blue);
    }
}
