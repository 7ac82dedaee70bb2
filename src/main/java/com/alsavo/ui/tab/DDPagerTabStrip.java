package com.alsavo.ui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ui.R;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * A scrollable row of tab titles over a ViewPager, one tab per page, with an indicator under
 * (style 0) or behind (style 1) the tab of the current page that follows the page scrolling.
 */
public class DDPagerTabStrip extends HorizontalScrollView {
    /**
     * The public style values for setIndicatorStyle.
     */
    private static final int STYLE_LINE = 0;
    private static final int STYLE_BLOCK = 1;

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;

    /** The page the indicator starts from and how far it has moved towards the next one. */
    private int currentPosition;
    private float currentOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /** Set when the selected tab should be scrolled into view once the tabs have a size. */
    private boolean scrollPending;

    private int indicatorStyle = STYLE_LINE;
    private int indicatorColor;
    private boolean shouldExpand;
    private int tabPadding;
    private int textSizeSp = 14;
    /** Null until the app sets one; the default depends on the indicator style. */
    private ColorStateList tabTextColor;

    public DDPagerTabStrip(Context context) {
        this(context, null);
    }

    public DDPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab row fill the strip when the tabs are narrower, which the equal widths of
        // shouldExpand need.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Needed for onDraw to run, since the indicator is drawn there.
        setWillNotDraw(false);
        indicatorColor = getResources().getColor(R.color.tab_indicator);
        tabPadding = DDScreenUtils.to320(12);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // the tabs fill the strip's height; wrapped, the strip takes this height
        tabsContainer.setMinimumHeight(DDScreenUtils.to320(36));
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one tab per page of the pager's adapter and follows the pager's paging. */
    public void setViewPager(ViewPager pager) {
        // The old pager stops driving the strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        notifyDataSetChanged();
    }

    /** The listener that hears the pager's page events through the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        delegate = l;
    }

    /** Rebuilds the tabs from the pager's adapter; to call after its pages changed. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, so tab indexes stay equal to page indexes.
            tabsContainer.addView(newTab(i, title == null ? "" : title));
        }
        int current = pager == null ? 0 : pager.getCurrentItem();
        currentPosition = current;
        currentOffset = 0f;
        updateTabStyles();
        // Runs after the styles are set. Before the first layout the tabs have no width, so the
        // scroll waits for onLayout.
        select(current);
    }

    /** 0 draws a line under the selected tab, 1 a rounded block behind its text. */
    public void setIndicatorStyle(int style) {
        // Any value other than 1 gives the line style.
        indicatorStyle = style == STYLE_BLOCK ? STYLE_BLOCK : STYLE_LINE;
        updateTabStyles();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        // Only the default colours follow the indicator colour; a colour list the app set stays.
        if (tabTextColor == null) {
            updateTabStyles();
        }
        invalidate();
    }

    /** True: the tabs share the strip's width equally; false: each tab wraps its text. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    /** Left and right padding of each tab in px. */
    public void setTabPadding(int px) {
        tabPadding = px;
        updateTabStyles();
    }

    public void setTextSize(int sp) {
        textSizeSp = sp;
        updateTabStyles();
    }

    /** Text colours of the tabs; the selected tab takes the colour of the selected state. */
    public void setTabTextColor(ColorStateList colors) {
        tabTextColor = colors;
        updateTabStyles();
    }

    private TextView newTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // The strip updates through the pager's page events, not here.
                    pager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private void updateTabStyles() {
        ColorStateList colors = tabTextColor != null ? tabTextColor : defaultTextColors();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // With a width of 0 and weight 1, the tabs split the row equally.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tab.setTextColor(colors);
        }
        // Style changes can change tab widths, so the selected tab is scrolled into view again
        // after the next layout.
        scrollPending = true;
        requestLayout();
    }

    /** Grey tabs; the selected one in the indicator colour, or white over the block. */
    private ColorStateList defaultTextColors() {
        int selected = indicatorStyle == STYLE_BLOCK
                ? getResources().getColor(R.color.tab_text_on_indicator) : indicatorColor;
        // The first matching state set wins: selected first, then the empty set, which matches
        // every other tab.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selected, getResources().getColor(R.color.tab_text)});
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // While the pager moves, position and offset come from onPageScrolled; here only the
        // selected mark changes.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPosition = position;
            currentOffset = 0f;
            scrollToTab(position, 0f);
        }
        invalidate();
    }

    /** Scrolls so that the (partly moved) indicator is in the middle of the strip. */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Before layout a tab has no width; onLayout retries.
        if (tab.getWidth() == 0) {
            scrollPending = true;
            return;
        }
        float left = tab.getLeft();
        float width = tab.getWidth();
        View next = tabsContainer.getChildAt(position + 1);
        if (next != null && offset > 0f) {
            // Example: offset 0.5 between a tab at left 0, width 100 and the next at left 100,
            // width 60 gives left 50, width 80, so the centre is 90.
            left += (next.getLeft() - left) * offset;
            width += (next.getWidth() - width) * offset;
        }
        // HorizontalScrollView clamps the value, so the first and last tabs stay at the edges.
        scrollTo((int) (tabsContainer.getLeft() + left + width / 2f - getWidth() / 2f), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cleared before scrolling, so a width-0 tab can set it again for the next layout.
        if (scrollPending) {
            scrollPending = false;
            scrollToTab(currentPosition, currentOffset);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextView tab = (TextView) tabsContainer.getChildAt(currentPosition);
        // Draws nothing with no tabs, or before the tabs are laid out.
        if (tab == null || tab.getWidth() == 0) {
            return;
        }
        TextView next = (TextView) tabsContainer.getChildAt(currentPosition + 1);
        // The indicator moves only with a next tab and a positive offset; on the last tab it stays
        // put.
        boolean moving = next != null && currentOffset > 0f;
        float left;
        float right;
        if (indicatorStyle == STYLE_BLOCK) {
            float half = blockWidth(tab) / 2f;
            float center = tab.getLeft() + tab.getWidth() / 2f;
            if (moving) {
                half += (blockWidth(next) / 2f - half) * currentOffset;
                center += (next.getLeft() + next.getWidth() / 2f - center) * currentOffset;
            }
            left = center - half;
            right = center + half;
        } else {
            left = tab.getLeft();
            right = tab.getRight();
            if (moving) {
                left += (next.getLeft() - left) * currentOffset;
                right += (next.getRight() - right) * currentOffset;
            }
        }
        // Tab positions are relative to the container; this adds the container's offset in the
        // strip.
        left += tabsContainer.getLeft();
        right += tabsContainer.getLeft();
        int height = getHeight();
        indicatorPaint.setColor(indicatorColor);
        if (indicatorStyle == STYLE_BLOCK) {
            Paint.FontMetrics fm = tab.getPaint().getFontMetrics();
            // Text height plus 4 to320 units above and below, at most the strip height. A radius
            // of half the height gives round ends.
            float blockHeight = Math.min(height, fm.descent - fm.ascent + 2 * DDScreenUtils.to320(4));
            indicatorRect.set(left, (height - blockHeight) / 2f, right, (height + blockHeight) / 2f);
            float radius = blockHeight / 2f;
            canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
        } else {
            // Never thinner than 2 px.
            int line = Math.max(2, DDScreenUtils.to320(2));
            canvas.drawRect(left, height - line, right, height, indicatorPaint);
        }
    }

    /** The block behind a tab's text: the text with some room, at most the tab. */
    private float blockWidth(TextView tab) {
        float text = tab.getPaint().measureText(tab.getText().toString());
        // The text plus 10 to320 units each side, never wider than the tab.
        return Math.min(tab.getWidth(), text + 2 * DDScreenUtils.to320(10));
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the two on screen, and the offset is how far the pager
            // has moved towards the next.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                // When the pager comes to rest, the indicator snaps to the current page with
                // offset 0.
                select(pager.getCurrentItem());
            }
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }
}
