package com.alsavo.ui.listview;

/**
 * Loads the data of a list layout: isRefresh for the first load and pull-to-refresh, not for
 * load-more.
 */
public interface DataLoadListener<T> {
    /**
     * When isRefresh is false, listView wants the rows that follow those it shows.
     */
    void onLoadData(T listView, boolean isRefresh);
}
