/*
 * Builds a ScaleListView and hands PullListLayout that list's own PullHelper, so the layout's load
 * calls and the list's header share one state.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScaleListView with pull-to-refresh, load-more and a loading/failure/empty cover.
 */
public class ScaleListViewLayout extends PullListLayout<ScaleListView, ScaleListViewLayout> {

    public ScaleListViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, new ScaleListView(context, null));
    }

    private ScaleListViewLayout(Context context, AttributeSet attrs, ScaleListView list) {
        super(context, attrs, list, list.pull);
    }
}
