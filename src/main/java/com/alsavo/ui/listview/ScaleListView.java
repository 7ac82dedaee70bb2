package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.ui.R;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * An XListView whose rows are between a min and a max height: the row at the top of the content
 * is at max height, the rows below it at min. Scrolling up by one row step (min height plus
 * divider) moves the max height on to the next row, the top row shrinking while the next grows.
 */
public class ScaleListView extends XListView {

    /** Hears a row's scale, (height - min) / (max - min), each time it changes. */
    public interface OnItemScaleChangeListener {
        void onItemScaleChange(ViewGroup parent, View child, int position, float scale);
    }

    private OnItemScaleChangeListener scaleListener;
    /**
     * Default row heights: 100 and 200 in to320 units.
     */
    private int minHeight = DDScreenUtils.to320(100);
    private int maxHeight = DDScreenUtils.to320(200);
    private boolean inLayout;

    public ScaleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemScaleChangeListener(OnItemScaleChangeListener l) {
        scaleListener = l;
    }

    public void setMinHeight(int px) {
        minHeight = px;
        requestLayout();
    }

    public void setMaxHeight(int px) {
        maxHeight = px;
        requestLayout();
    }

    /** Top and bottom spacing of the content. */
    public void setListSpace(int top, int bottom) {
        setPadding(top, bottom);
    }

    @Override
    protected void layoutChildren() {
        inLayout = true;
        try {
            super.layoutChildren();
            // rows that came in with their own heights get theirs; new rows may come in again
            for (int i = 0; i < 8 && applyHeights(); i++) {
                super.layoutChildren();
            }
        } finally {
            inLayout = false;
        }
    }

    @Override
    void onListScroll() {
        // layoutChildren itself fires scroll events; applying heights there would call
        // requestLayout from inside a layout.
        if (!inLayout && applyHeights()) {
            requestLayout();
        }
    }

    /**
     * Gives the shown rows their heights for the current scroll and reports changed scales;
     * returns whether a height changed.
     */
    private boolean applyHeights() {
        int headers = getHeaderViewsCount();
        int rows = getCount() - headers - getFooterViewsCount();
        int first = getFirstVisiblePosition();
        // At least 1, so the divisions below never divide by 0.
        int step = Math.max(1, minHeight + getDividerHeight());
        // Where row 0's top would be unscrolled: below the padding, the pull header at its current
        // height and the divider after it.
        int rowsTop = getPaddingTop() + pull.headerHeight() + getDividerHeight();
        // How far the rows have scrolled, from the first shown row: the rows above it are at min.
        int scrolled = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int row = first + i - headers;
            if (row >= 0 && row < rows) {
                // Example: step 100, rowsTop 0, row 2 shown first with its top at -30: scrolled =
                // 2*100 + 0 + 30 = 230.
                scrolled = Math.max(0, row * step + rowsTop - getChildAt(i).getTop());
                break;
            }
        }
        // For 230 and step 100: focus is row 2, part 0.3. With heights 100 and 200, focusHeight =
        // 200 - 0.3*100 = 170.
        int focus = scrolled / step;
        float part = (scrolled - focus * step) / (float) step;
        int focusHeight = Math.round(maxHeight - part * (maxHeight - minHeight));
        boolean changed = false;
        for (int i = 0; i < getChildCount(); i++) {
            int row = first + i - headers;
            if (row < 0 || row >= rows) {
                continue;
            }
            // The row after focus gets the rest, 300 - 170 = 130, so the pair always adds up to
            // max plus min.
            int height = row == focus ? focusHeight : row == focus + 1 ? maxHeight + minHeight - focusHeight : minHeight;
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp.height != height) {
                lp.height = height;
                child.setLayoutParams(lp);
                changed = true;
            }
            // Scale is 1 when max is not above min, which also avoids dividing by 0.
            report(child, row, maxHeight > minHeight ? (height - minHeight) / (float) (maxHeight - minHeight) : 1f);
        }
        return changed;
    }

    private void report(View child, int row, float scale) {
        float[] last = (float[]) child.getTag(R.id.dd_list_scale);
        // The tag stores the row and scale on the child view, so a recycled view that now shows
        // another row reports again.
        if (last != null && last[0] == row && last[1] == scale) {
            return;
        }
        child.setTag(R.id.dd_list_scale, new float[]{row, scale});
        if (scaleListener != null) {
            scaleListener.onItemScaleChange(this, child, row, scale);
        }
    }
}
