/*
 * Converts a color string to an int with Color.parseColor, first expanding strings of four or five
 * characters that start with '#' by doubling each digit, so "#f0a" becomes "#ff00aa".
 */
package com.mivorio.dev133737.app131212;

import android.graphics.Color;

public final class ColorParser {
    public static int parse(String color) {
        String expanded;

        // An empty string throws StringIndexOutOfBoundsException at charAt(0), while null skips
        // the expansion step.
        if (color != null && color.charAt(0) == '#') {
            switch (color.length()) {
                case 4:
                case 5:
                    // Expand short forms like #rgb or #argb by doubling each digit
                    expanded = "#";
                    for (int i = 1; i < color.length(); ++i) {
                        char c = color.charAt(i);
                        expanded = expanded + c + c;
                    }
                    break;
                default:
                    expanded = color;
                    break;
            }
        } else {
            expanded = color;
        }
        return Color.parseColor(expanded);
    }
}
