package com.alsavo.ui.zoomview;

/** Told when a tap on a PhotoView asks for the screen's bars to hide. */
public interface OnImageViewHideListener {
    /**
     * Called on the single taps that turn the bars from shown to hidden.
     */
    void hide();
}
