/*
 * Pairs a MultiColumnListView with the pull-list layout base.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A MultiColumnListView with pull-to-refresh, load-more and a loading/failure/empty cover.
 */
public class MListViewLayout extends PullListLayout<MultiColumnListView, MListViewLayout> {

    public MListViewLayout(Context context, AttributeSet attrs) {
        // The private constructor lets one new list supply both the wrapped view and its pull
        // helper.
        this(context, attrs, new MultiColumnListView(context, null));
    }

    private MListViewLayout(Context context, AttributeSet attrs, MultiColumnListView list) {
        super(context, attrs, list, list.pull);
    }
}
