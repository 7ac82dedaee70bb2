package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The list listens to its own
 * scroll events and passes them on to the listener set with setOnScrollListener.
 */
public class XListView extends ListView {
    final PullHelper pull;
    private OnScrollListener appScrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pull = new PullHelper(context, new PullHelper.Host() {
            @Override
            public boolean isAtTop() {
                // Counts as the top when the first position shows and its view sits at or below
                // the top padding, or when there are no child views.
                return getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            }

            @Override
            public boolean hasRows() {
                ListAdapter adapter = getAdapter();
                // The pull header and footer are adapter items, so rows exist only beyond those
                // counts.
                return adapter != null && adapter.getCount() > getHeaderViewsCount() + getFooterViewsCount();
            }

            @Override
            public boolean superDispatchTouchEvent(MotionEvent ev) {
                return XListView.super.dispatchTouchEvent(ev);
            }
        });
        // Header and footer are not selectable and carry no data.
        addHeaderView(pull.header, null, false);
        addFooterView(pull.footer, null, false);
        // Rows draw into the padding as they scroll through it.
        setClipToPadding(false);
        // super is called here because this class's override only stores the app's listener; this
        // inner listener must stay in place.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    loadMoreAtEnd();
                }
                if (appScrollListener != null) {
                    appScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                // While idle, onScroll events come from layout, not the user, and those do not ask
                // for a page.
                if (scrollState != SCROLL_STATE_IDLE) {
                    loadMoreAtEnd();
                }
                onListScroll();
                if (appScrollListener != null) {
                    appScrollListener.onScroll(view, first, count, total);
                }
            }
        });
    }

    /** The pull-to-refresh header; its height is 0 while it is hidden. */
    public View getMHeaderView() {
        return pull.header;
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setLoadEnabled(enable);
    }

    public void setFooterBg(int color) {
        pull.setFooterBg(color);
    }

    /** Top and bottom padding of the content, which rows scroll through. */
    public void setPadding(int top, int bottom) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        appScrollListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the pull helper first; it passes on to the list what the header
        // does not take.
        return pull.dispatch(ev);
    }

    /** Asks for the next page when the last row shows. */
    private void loadMoreAtEnd() {
        // Example: 10 rows, the pull header and the pull footer give a count of 12; the last row
        // is position 10.
        if (getLastVisiblePosition() >= getCount() - getFooterViewsCount() - 1) {
            pull.loadMore();
        }
    }

    /** Called on each scroll event and layout, before the app's listener. */
    void onListScroll() {
    }
}
