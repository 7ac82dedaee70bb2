package com.alsavo.ui.utils;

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
}
