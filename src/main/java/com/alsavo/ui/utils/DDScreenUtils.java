package com.alsavo.ui.utils;

import com.alsavo.utils.DDUtil;

/**
 * Screen size in px, set by the application from the display, and sizes of the 320 px wide
 * design scaled to it.
 */
public class DDScreenUtils {
    public static int WIDTH;
    public static int HEIGHT;

    public static int to320(float value) {
        return (int) (value * WIDTH / 320f);
    }

    /** A size given as text in the config; no number is 0. */
    public static int to320(String value) {
        return to320(DDUtil.parseInt(value));
    }
}
