package com.alsavo.ui.interfaces;

/**
 * A container whose fixed views (action bar, title row) lie over the top of the modules it
 * shows; these are offset by that height.
 */
public interface IFixedViewHeight {
    /**
     * The sum of the heights of the fixed views over the top.
     */
    int getAllFixedTopViewHeight();
}
