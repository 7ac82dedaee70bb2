package com.alsavo.ui.utils;

import android.content.res.Resources;
import android.graphics.Color;

import com.alsavo.utils.DDUtil;

/**
 * Screen size in px, set by the application from the display, and sizes of the 320 px wide
 * design scaled to it.
 */
public class DDScreenUtils {
    public static int WIDTH;
    public static int HEIGHT;

    /**
     * Truncates toward zero, so 28 at WIDTH 1080 gives 94 (from 94.5). While WIDTH is 0, every
     * size is 0.
     */
    public static int to320(float value) {
        return (int) (value * WIDTH / 320f);
    }

    /** A size given as text in the config; no number is 0. */
    public static int to320(String value) {
        return to320(DDUtil.parseInt(value));
    }

    /** dp in px at the screen's density. */
    public static int dpToPx(int dp) {
        // Uses the system display's density, not that of any Context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The colour of "#rrggbb" or "#aarrggbb". */
    public static int parseColor(String colorString) {
        return Color.parseColor(colorString);
    }
}
