package com.alsavo.ui.listview;

/**
 * A row holder of a ScaleListView that follows its row's scale, from 0 (min height) to 1 (max).
 */
public interface IScaleItemEvent {
    /**
     * Called as the row's scale changes, with values from 0 to 1.
     */
    void onItemScale(float scale);
}
