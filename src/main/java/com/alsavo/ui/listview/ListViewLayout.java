/*
 * Pairs an XListView with the pull-list layout base.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An XListView with pull-to-refresh, load-more and a loading/failure/empty cover.
 */
public class ListViewLayout extends PullListLayout<XListView, ListViewLayout> {

    public ListViewLayout(Context context, AttributeSet attrs) {
        // The private constructor lets one new list supply both the wrapped view and its pull
        // field.
        this(context, attrs, new XListView(context, null));
    }

    private ListViewLayout(Context context, AttributeSet attrs, XListView list) {
        super(context, attrs, list, list.pull);
    }
}
