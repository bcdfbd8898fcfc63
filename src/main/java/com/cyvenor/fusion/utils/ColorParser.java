/*
 * Parses a color string with Color.parseColor, returning defaultColor for null, empty or
 * unparseable input; "#FF0000" yields opaque red, "zz" the default.
 */
package com.cyvenor.fusion.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorParser {

    public static int parseColorOrDefault(String color, int defaultColor) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (Exception ignore) {
                // invalid color string, fall back to the default
            }
        }
        return defaultColor;
    }

}
