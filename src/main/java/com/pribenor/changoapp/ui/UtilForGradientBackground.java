/*
 * Parses each hex string into a ColorDefinitionResult holding channel values and full alpha, and
 * packs that into an ARGB int. A two-stop GradientDrawable made from the two colours becomes the
 * view's background.
 */
package com.pribenor.changoapp.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Sets a top-to-bottom gradient background made from two "RRGGBB" hex colours (no '#').
 */
public class UtilForGradientBackground {

    public static void gradientBgCreatorFromHex(View target, String startHex, String endHex) {
        target.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { toColor(parseHex(startHex)), toColor(parseHex(endHex)) }));
    }

    private static ColorDefinitionResult parseHex(String hex) {
        // Base-16 parse; "FF8000" gives red 255, green 128 and blue 0. A string that is not hex
        // makes parseInt throw NumberFormatException.
        int rgb = Integer.parseInt(hex, 16);
        ColorDefinitionResult result = new ColorDefinitionResult();
        // Alpha 1.0 becomes 255 in toColor, so both colours are opaque.
        result.Alpha = 1.0;
        result.Red = (rgb >> 16) & 0xFF;
        result.Green = (rgb >> 8) & 0xFF;
        result.Blue = rgb & 0xFF;
        return result;
    }

    private static int toColor(ColorDefinitionResult color) {
        return Color.argb((int) Math.round(color.Alpha * 255), color.Red, color.Green, color.Blue);
    }
}
