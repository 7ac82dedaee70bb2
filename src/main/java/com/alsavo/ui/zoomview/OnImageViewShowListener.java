package com.alsavo.ui.zoomview;

/** Told when a tap on a PhotoView asks for the screen's bars to show again. */
public interface OnImageViewShowListener {
    /**
     * Called on the single taps that turn the bars from hidden to shown.
     */
    void show();
}
