/*
 * Defines fixed ARGB colour ints, computed once at class load with Color.rgb and Color.argb, plus
 * small static helpers that change a colour's alpha, split a hex RGB string into channels and
 * print a colour as hex. Extending Color lets the helpers call argb, red, green and blue
 * unqualified.
 */
package com.tellaro.Util;

import android.graphics.Color;

/**
 * Named colour constants and small colour helpers.
 */
public class ColorUtils extends Color {

    /**
     * Each hue ramp runs dark, mid, light, pale: the main channels go 128, 192, 255, 255 while the
     * other channels go 0, 0, 64, 128.
     */
    public static final int maroonDark = Color.rgb(128, 0, 0);
    public static final int redDark = Color.rgb(192, 0, 0);
    public static final int redLight = Color.rgb(255, 64, 64);
    public static final int redPale = Color.rgb(255, 128, 128);

    public static final int oliveDark = Color.rgb(128, 128, 0);
    public static final int yellowDark = Color.rgb(192, 192, 0);
    public static final int yellowLight = Color.rgb(255, 255, 64);
    public static final int yellowPale = Color.rgb(255, 255, 128);

    public static final int greenDark = Color.rgb(0, 128, 0);
    public static final int green = Color.rgb(0, 192, 0);
    public static final int greenLight = Color.rgb(64, 255, 64);
    public static final int greenPale = Color.rgb(128, 255, 128);

    public static final int tealDark = Color.rgb(0, 128, 128);
    public static final int teal = Color.rgb(0, 192, 192);
    public static final int cyanLight = Color.rgb(64, 255, 255);
    public static final int cyanPale = Color.rgb(128, 255, 255);

    public static final int navyDark = Color.rgb(0, 0, 128);
    public static final int blue = Color.rgb(0, 0, 192);
    public static final int blueLight = Color.rgb(64, 64, 255);
    public static final int bluePale = Color.rgb(128, 128, 255);

    public static final int purpleDark = Color.rgb(128, 0, 128);
    public static final int purple = Color.rgb(192, 0, 192);
    public static final int magentaLight = Color.rgb(255, 64, 255);
    public static final int magentaPale = Color.rgb(255, 128, 255);

    public static final int holoBlue = Color.rgb(51, 181, 229);
    /**
     * Alpha 75 of 255 leaves these colours about 29 percent opaque.
     */
    public static final int holoBlueTranslucent = Color.argb(75, 51, 181, 229);
    public static final int holoBlueDark = Color.rgb(0, 153, 204);
    public static final int holoCyan = Color.rgb(0, 221, 225);
    public static final int greenTranslucent = Color.argb(75, 0, 255, 0);

    public static final int royalBlue = Color.rgb(64, 114, 254);
    public static final int orange = Color.rgb(255, 165, 0);
    public static final int darkOrange = Color.rgb(255, 140, 0);
    public static final int redOrange = Color.rgb(255, 69, 0);

    public static char toChar(int c) {
        // The narrowing cast keeps only the low 16 bits, so 65 gives 'A' and 65601 also gives 'A'.
        return (char) c;
    }

    public static int withAlpha(int alpha, int color) {
        // Only the alpha byte changes; for example withAlpha(75, holoBlue) equals
        // holoBlueTranslucent.
        return argb(alpha, red(color), green(color), blue(color));
    }

    public static int[] parseRgb(String rgb) {
        int[] ret = new int[3];
        // Expects bare hex digits with no '#'. Parsing as long lets an eight-digit ARGB string
        // exceed Integer.MAX_VALUE without failing, and the masks below drop its alpha byte.
        // "33B5E5" gives {51, 181, 229}; an empty or non-hex string throws NumberFormatException.
        int c = (int) Long.parseLong(rgb, 16);
        ret[0] = (c >> 16) & 0xff;
        ret[1] = (c >> 8) & 0xff;
        ret[2] = (c >> 0) & 0xff;
        return ret;
    }

    public static String toHex(int color) {
        // Output is lowercase, unsigned and unpadded, so opaque colours give eight digits such as
        // "ff33b5e5" while a zero alpha loses its leading zeros.
        return Integer.toHexString(color);
    }
}
