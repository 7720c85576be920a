package com.obnelor.graffitiview.util;

/**
 * Colours travel as "0XRRGGBB" in whiteboard commands; Color.parseColor wants "#RRGGBB".
 */
public class ColorConverter {
    public static String toHexColor(String color) {
        if (color.startsWith("0X") || color.startsWith("0x")) {
            return "#" + color.substring(2);
        }
        return color;
    }
}
