/*
 * Lays out adapter rows in columns on demand: layoutItems places rows only down to the view's
 * bottom, keeps each placed row's column, top and height in parallel arrays, then attaches just
 * the views that overlap the view. Scrolling changes one content offset and runs the same layout,
 * with PLA_AbsListView turning touches into scrollContentBy calls. The data observer, setAdapter
 * and setColumnNum mark the places stale for the next layout.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A staggered list of columns: each row goes into the column that is shortest at its turn, under
 * a pull-to-refresh header and above a load-more footer that span all columns. The children are
 * the shown items only, in list order (header, rows by position, footer), placed relative to the
 * view; row views are reused by view type.
 */
public class MultiColumnListView extends PLA_AbsListView {
    /**
     * Holds the pull header and footer; every touch goes through it, and the host below gives it
     * the list's top state, whether rows exist and the plain dispatch.
     */
    final PullHelper pull;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change only flags the places stale; layoutItems rebuilds them on the next pass.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated adapter is handled like a change, so places are rebuilt from the
            // first row.
            onChanged();
        }
    };
    /** Row views bound to their positions. */
    private final SparseArray<View> active = new SparseArray<View>();
    /** Unused row views by view type. */
    private final SparseArray<List<View>> scrap = new SparseArray<List<View>>();
    private ListAdapter adapter;
    private int columns = 2;
    private int gap;
    private int spaceTop;
    private int spaceBottom;
    /** The content y at the view's top. */
    private int offset;
    private boolean dataChanged;
    private int columnWidth = -1;
    /** Rows 0..measured-1 have a place: their column and top (from the first row's top) and height. */
    private int measured;
    /**
     * Parallel arrays indexed by position and sized to the adapter count; columnBottoms holds each
     * column's lowest row bottom, or -gap while the column is empty.
     */
    private int[] cols = new int[0];
    private int[] tops = new int[0];
    private int[] heights = new int[0];
    private int[] columnBottoms = new int[0];

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pull = new PullHelper(context, new PullHelper.Host() {
            @Override
            public boolean isAtTop() {
                // offset never goes below 0, so 0 means the content is not scrolled at all.
                return offset == 0;
            }

            @Override
            public boolean hasRows() {
                return adapter != null && adapter.getCount() > 0;
            }

            @Override
            public boolean superDispatchTouchEvent(MotionEvent ev) {
                // Calls the ViewGroup dispatch directly, since this class's own dispatchTouchEvent
                // hands every event to the helper.
                return MultiColumnListView.super.dispatchTouchEvent(ev);
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Views made by the old adapter must not reach the new one as convert views, so children,
        // bound rows and scrap are all dropped and the list returns to the top.
        removeAllViews();
        active.clear();
        scrap.clear();
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    /** The number of columns and the px between columns and between rows. */
    public void setColumnNum(int columns, int gap) {
        // At least one column keeps the width division defined; a computed width is never below 0,
        // so columnWidth -1 makes the next layout re-place every row.
        this.columns = Math.max(1, columns);
        this.gap = gap;
        columnWidth = -1;
        requestLayout();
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

    /** Spacing above the first and below the last rows. */
    public void setListSpace(int top, int bottom) {
        spaceTop = top;
        spaceBottom = bottom;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return pull.dispatch(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers rather than the content's height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(false);
    }

    @Override
    int scrollContentBy(int dy) {
        int old = offset;
        // Only the top is clamped here; layoutItems may pull offset back from past the end, so the
        // return, read after both, is the real move. E.g. offset 10, dy -30: offset 0, returns
        // -10.
        offset = Math.max(0, offset + dy);
        layoutItems(true);
        invalidate();
        return offset - old;
    }

    /** Places the shown items for the current offset; after a scroll it may ask for load-more. */
    private void layoutItems(boolean scrolled) {
        int count = adapter == null ? 0 : adapter.getCount();
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        // E.g. width 720, 2 columns, gap 10: (720 - 10) / 2 = 355 px per column.
        int colWidth = Math.max(0, (width - (columns - 1) * gap) / columns);
        // A data change, a new column width or a new row count makes every place stale, so bound
        // rows go to the scrap and placing restarts at row 0.
        if (dataChanged || colWidth != columnWidth || cols.length != count) {
            for (int i = 0; i < active.size(); i++) {
                recycle(active.valueAt(i));
            }
            active.clear();
            dataChanged = false;
            columnWidth = colWidth;
            cols = new int[count];
            tops = new int[count];
            heights = new int[count];
            forgetFrom(0);
        }
        measureWide(pull.header, width);
        measureWide(pull.footer, width);
        // The content y of the first row's top; tops[] are measured from it.
        int rowsTop = getPaddingTop() + pull.header.getMeasuredHeight() + spaceTop;

        // a shown row whose height changed moves every later row
        for (int i = 0; i < active.size(); i++) {
            int position = active.keyAt(i);
            // Keys ascend, so the first mismatch is the earliest, and forgetting from it re-places
            // all later rows too. This also re-measures each bound row before it is placed.
            if (position < measured && measureRow(active.valueAt(i)) != heights[position]) {
                forgetFrom(position);
                break;
            }
        }
        // Places rows only while the next one would start above the view's bottom, so rows far
        // below stay unplaced until a scroll reaches them.
        while (measured < count && rowsTop + nextTop() < offset + getHeight()) {
            placeNext(rowsTop);
        }
        // With no rows every bottom is -gap, and the clamp to 0 puts the footer right under the
        // top spacing.
        int rowsBottom = rowsTop + Math.max(0, max(columnBottoms));
        int footerTop = rowsBottom + spaceBottom;
        if (measured == count) {
            int end = footerTop + pull.footer.getMeasuredHeight() + getPaddingBottom();
            // Once every row is placed the end is known and offset cannot pass it; e.g. content
            // end 1500 in a 1000 px view caps offset at 500, and shorter content keeps it at 0.
            offset = Math.min(offset, Math.max(0, end - getHeight()));
        }
        int viewTop = offset;
        int viewBottom = offset + getHeight();

        List<View> shown = new ArrayList<View>();
        int headerTop = getPaddingTop();
        // A hidden header has height 0 and counts as shown only while its top is in view.
        if (isShown(headerTop, headerTop + pull.header.getMeasuredHeight(), viewTop, viewBottom)) {
            place(pull.header, getPaddingLeft(), headerTop - offset);
            shown.add(pull.header);
        }
        int firstRow = -1;
        boolean lastRowShown = false;
        // tops never decrease with position, since each row starts under the lowest column bottom
        // and that bottom only grows, so the loop may stop at the first row starting below the
        // view.
        for (int i = 0; i < measured && rowsTop + tops[i] < viewBottom; i++) {
            if (!isShown(rowsTop + tops[i], rowsTop + tops[i] + heights[i], viewTop, viewBottom)) {
                continue;
            }
            View v = active.get(i);
            if (v == null) {
                v = obtainRow(i);
                measureRow(v);
                active.put(i, v);
            }
            // E.g. column 1 with width 355 and gap 10 sits at paddingLeft + 365.
            place(v, getPaddingLeft() + cols[i] * (colWidth + gap), rowsTop + tops[i] - offset);
            shown.add(v);
            firstRow = firstRow < 0 ? i : firstRow;
            // Overwritten on each shown row, so it ends true only when the last shown row is the
            // final one.
            lastRowShown = i == count - 1;
        }
        boolean footerShown = measured == count
                && isShown(footerTop, footerTop + pull.footer.getMeasuredHeight(), viewTop, viewBottom);
        if (footerShown) {
            place(pull.footer, getPaddingLeft(), footerTop - offset);
            shown.add(pull.footer);
        }
        attach(shown);

        // Numbers as in ListView: header 0, rows 1 to count, footer count + 1, total count + 2; if
        // only the footer shows, first is count + 1, and with nothing shown it is 0.
        int first = shown.isEmpty() ? 0 : shown.get(0) == pull.header ? 0 : firstRow >= 0 ? firstRow + 1 : count + 1;
        reportScroll(first, shown.size(), count + 2);
        if (scrolled && (lastRowShown || footerShown)) {
            // Only a scroll asks for more; a layout alone does not, even with the end in view.
            pull.loadMore();
        }
    }

    /** Makes the shown views the children, in order; rows that left go to the scrap. */
    private void attach(List<View> shown) {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        // Detaching and reattaching puts the children in list order without removing the views
        // that stay.
        detachAllViewsFromParent();
        for (View v : shown) {
            if (Arrays.asList(old).contains(v)) {
                attachViewToParent(v, -1, v.getLayoutParams());
            } else {
                // Views new to the list are added; one without params gets RowParams from
                // generateDefaultLayoutParams.
                addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams(), true);
            }
        }
        for (View v : old) {
            if (!shown.contains(v)) {
                // An old child that is not shown is already detached, so it is only finished off
                // here, without animation.
                removeDetachedView(v, false);
            }
        }
        // Rows that left the view go to the scrap; they have no parent by now, so recycle removes
        // nothing twice. Walking backward keeps indexes valid while removing.
        for (int i = active.size() - 1; i >= 0; i--) {
            if (!shown.contains(active.valueAt(i))) {
                recycle(active.valueAt(i));
                active.removeAt(i);
            }
        }
    }

    /** Gives the next row its place in the shortest column. */
    private void placeNext(int rowsTop) {
        // A view still bound to this position is reused, e.g. a shown row kept after forgetFrom.
        int position = measured;
        View v = active.get(position);
        if (v == null) {
            v = obtainRow(position);
            active.put(position, v);
        }
        int col = 0;
        for (int c = 1; c < columns; c++) {
            // Strict < sends ties to the leftmost column. E.g. bottoms [300, 250], gap 10: column
            // 1, top 260, and a 200 px row makes its bottom 460.
            if (columnBottoms[c] < columnBottoms[col]) {
                col = c;
            }
        }
        cols[position] = col;
        tops[position] = columnBottoms[col] + gap;
        heights[position] = measureRow(v);
        columnBottoms[col] = tops[position] + heights[position];
        measured++;
        // a row above the view waits in the scrap, so measuring from the top holds few views
        if (rowsTop + columnBottoms[col] <= offset) {
            active.remove(position);
            recycle(v);
        }
    }

    /** Drops the places of the rows from position on. */
    private void forgetFrom(int position) {
        measured = position;
        columnBottoms = new int[columns];
        // -gap lets an empty column's first row start at 0 (-gap + gap).
        Arrays.fill(columnBottoms, -gap);
        for (int i = 0; i < position; i++) {
            // Rows go in position order, so each column ends with the bottom of its last, lowest
            // row.
            columnBottoms[cols[i]] = tops[i] + heights[i];
        }
    }

    private int nextTop() {
        int min = Integer.MAX_VALUE;
        for (int bottom : columnBottoms) {
            min = Math.min(min, bottom);
        }
        // The top placeNext gives the next row.
        return min + gap;
    }

    private View obtainRow(int position) {
        int type = adapter.getItemViewType(position);
        // Negative view types are never reused: they take nothing from the scrap and recycle drops
        // them.
        List<View> views = type >= 0 ? scrap.get(type) : null;
        View convert = views != null && !views.isEmpty() ? views.remove(views.size() - 1) : null;
        View v = adapter.getView(position, convert, this);
        if (convert != null && v != convert) {
            // The adapter did not use the convert view, so it goes back to the scrap.
            views.add(convert);
        }
        LayoutParams lp = v.getLayoutParams();
        // Every row carries RowParams so recycle can read its view type; other params are wrapped,
        // keeping their width and height.
        RowParams params = lp instanceof RowParams ? (RowParams) lp
                : lp != null ? new RowParams(lp) : (RowParams) generateDefaultLayoutParams();
        params.viewType = type;
        if (params != lp) {
            v.setLayoutParams(params);
        }
        return v;
    }

    private void recycle(View v) {
        if (v.getParent() == this) {
            removeViewInLayout(v);
        }
        int type = ((RowParams) v.getLayoutParams()).viewType;
        if (type >= 0) {
            List<View> views = scrap.get(type);
            if (views == null) {
                views = new ArrayList<View>();
                scrap.put(type, views);
            }
            views.add(v);
        }
    }

    private int measureRow(View v) {
        int lpHeight = v.getLayoutParams().height;
        // Width is exactly the column width; a fixed height in px is kept, while MATCH_PARENT and
        // WRAP_CONTENT, both negative, let the row take its content height.
        v.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                lpHeight >= 0 ? MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    private static void measureWide(View v, int width) {
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private static void place(View v, int left, int top) {
        v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    /** Whether content from top to bottom shows in the view; an empty item shows at its place. */
    private static boolean isShown(int top, int bottom, int viewTop, int viewBottom) {
        // E.g. a 0-height header at top 0 shows at offset 0 but not at offset 1.
        return top < viewBottom && (bottom > viewTop || (bottom == top && top >= viewTop));
    }

    private static int max(int[] values) {
        // No array passed here is empty, since columns is at least 1.
        int max = Integer.MIN_VALUE;
        for (int v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new RowParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RowParams(new LayoutParams(getContext(), attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new RowParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes ViewGroup convert them through generateLayoutParams when a
        // view is added.
        return p instanceof RowParams;
    }

    /** Layout params of the children, with a row's view type for reuse. */
    private static class RowParams extends LayoutParams {
        /**
         * -1 is what the header and footer keep, and no view with it is reused.
         */
        int viewType = -1;

        RowParams(LayoutParams source) {
            super(source);
        }
    }
}
