package com.alsavo.ui.tab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.R;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments, one per title, bound to a ViewPager: a tap on a segment shows its page and
 * paging selects the segment of the page. The selected segment is drawn in the cursor colour.
 */
public class DDSegmentedView extends LinearLayout {
    private final List<String> items = new ArrayList<String>();
    /**
     * Kept in a field so setViewPager can remove this same instance from a pager it leaves.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    private ViewPager pager;
    private int selected;
    private int tabHeight;
    private int textSizeSp = 14;
    private int cursorColor;
    private int textCurColor;
    private int bgNormalColor;
    private int textNormalColor;
    private boolean stretch;

    public DDSegmentedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The height is scaled from 28 design px. At WIDTH 720 that gives 63 px.
        // DDScreenUtils.WIDTH must already be set, or the height is 0.
        tabHeight = DDScreenUtils.to320(28);
        cursorColor = getResources().getColor(R.color.segment_cursor);
        textCurColor = getResources().getColor(R.color.segment_text_cur);
        bgNormalColor = getResources().getColor(R.color.segment_bg);
        textNormalColor = getResources().getColor(R.color.segment_text);
    }

    /** Binds the segments to the pager and selects the segment of its current page. */
    public void setViewPager(ViewPager pager) {
        // Unhook from the previous pager first, so paging there no longer moves this selection.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        // Match the highlight to the page the pager shows at bind time.
        select(pager.getCurrentItem());
    }

    /** Height of the segments in px. */
    public void setTabHeight(int px) {
        tabHeight = px;
        updateSegments();
    }

    public void setTextSize(int sp) {
        textSizeSp = sp;
        updateSegments();
    }

    /** The selected segment: cursor background, textCur text; the others bgNormal, textNormal. */
    public void setColors(int cursor, int textCur, int bgNormal, int textNormal) {
        cursorColor = cursor;
        textCurColor = textCur;
        bgNormalColor = bgNormal;
        textNormalColor = textNormal;
        updateSegments();
    }

    /** True: the segments share the width equally; false: each segment wraps its text. */
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
        updateSegments();
    }

    /** Builds one segment per title. */
    public void setItems(List<String> titles) {
        items.clear();
        if (titles != null) {
            items.addAll(titles);
        }
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(newSegment(i, items.get(i)));
        }
        // After a rebuild the highlight follows the pager's page. Without a pager the old index
        // stays, and an index past the new count highlights nothing.
        if (pager != null) {
            selected = pager.getCurrentItem();
        }
        updateSegments();
    }

    /** Selects the segment at index, as the pager's first page; taps and paging move it on. */
    public void setDefaultSelection(int index) {
        select(index);
    }

    private TextView newSegment(final int position, String title) {
        TextView segment = new TextView(getContext());
        segment.setText(title);
        segment.setGravity(Gravity.CENTER);
        segment.setSingleLine(true);
        int padding = DDScreenUtils.to320(12);
        segment.setPadding(padding, 0, padding, 0);
        segment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null && pager.getAdapter() != null) {
                    pager.setCurrentItem(position);
                    // The index is read back because ViewPager clamps setCurrentItem to its page
                    // range. With 3 pages, a tap on segment 4 highlights segment 2.
                    select(pager.getCurrentItem());
                } else {
                    select(position);
                }
            }
        });
        return segment;
    }

    private void select(int position) {
        // There is no range check. A position outside 0..count-1 leaves every segment unselected.
        selected = position;
        updateSegments();
    }

    /**
     * Every call restyles every child, so any setter change reaches the existing segments. With no
     * children yet, this does nothing.
     */
    private void updateSegments() {
        int count = getChildCount();
        float radius = DDScreenUtils.to320(4);
        // At least 1 px, so the border still shows when WIDTH is below 320 and to320(1) truncates
        // to 0.
        int stroke = Math.max(1, DDScreenUtils.to320(1));
        for (int i = 0; i < count; i++) {
            // Only TextView children are expected. setItems removes all other views before adding
            // segments.
            TextView segment = (TextView) getChildAt(i);
            boolean isSelected = i == selected;
            segment.setLayoutParams(stretch
                    ? new LayoutParams(0, tabHeight, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, tabHeight));
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            segment.setTextColor(isSelected ? textCurColor : textNormalColor);
            segment.setSelected(isSelected);
            // rounded outer corners on the first and the last segment only
            float left = i == 0 ? radius : 0;
            float right = i == count - 1 ? radius : 0;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(isSelected ? cursorColor : bgNormalColor);
            // The border is always the cursor colour, so unselected segments are outlined in it
            // too.
            bg.setStroke(stroke, cursorColor);
            // The radii are x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
            // A single segment gets all four corners rounded.
            bg.setCornerRadii(new float[]{left, left, right, right, right, right, left, left});
            segment.setBackgroundDrawable(bg);
        }
    }
}
