/*
 * Builds a tabbed pager: a FrameLayout with a DDViewPager underneath and a DDPagerTabStrip laid
 * over its top. The strip's look and height come from the config's style; when that style is not
 * visible, or setOptions gets no options, the strip is hidden and the pager shows a single page.
 * Pages are sub-containers from a DDContainerAdapter, created on first use, cached in containers
 * by position and padded down by the top margin plus the strip's height. Selecting a page pauses
 * any playing video and removes the shared video view. setOptions, with a non-null adapter, must
 * be called before any page is created.
 */
package com.alsavo.ui.component.v2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.config.DDComponentCfg;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDContainerAdapter;
import com.alsavo.ui.container.DDSubContainerBase;
import com.alsavo.ui.container.DDSubContainerList;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.widget.DDViewPager;
import com.sina.sinavideo.sdk.VDVideoViewController;

import java.util.ArrayList;
import java.util.List;

public class DDComponentFilterNode {

    private DDPagerTabStrip tabView;
    private Context mContext;
    private DDViewPager mDDViewPager;

    private FrameLayout container;
    /**
     * True while the tab strip is shown; it decides the page count, the page titles and the page
     * padding.
     */
    private boolean isVisiable;
    private List<DDOptionsBean> options;
    private DDContainerAdapter<?> mDDContainerAdapter;
    private DDComponentConfig mDDComponentConfig;
    private int topMargin;
    /**
     * Sub-containers by page position, reused when a page is instantiated again.
     */
    private List<DDSubContainerBase> containers;
    /**
     * Strip height in pixels including the top and bottom stroke; zero until the config shows a
     * strip.
     */
    private int tabHeight;

    public DDComponentFilterNode(Context context, DDComponentConfig ddComponentConfig, int topMargin) {
        mContext = context;
        this.mDDComponentConfig = ddComponentConfig;
        this.topMargin = topMargin;
        container = new FrameLayout(mContext);
        container.setId(R.id.filter_node_frame);
        tabView = new DDPagerTabStrip(mContext);
        mDDViewPager = new DDViewPager(mContext, null);
        containers = new ArrayList<DDSubContainerBase>();
        container.addView(mDDViewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The strip is added after the pager so it is drawn on top of it.
        container.addView(tabView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        if (ddComponentConfig != null && ddComponentConfig.style != null && ddComponentConfig.style.isVisiable) {
            DDComponentCfg config = ddComponentConfig.style;
            tabView.setVisibility(View.VISIBLE);
            tabView.setIndicatorStyle(config.cursorType);
            FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) tabView.getLayoutParams();
            // Height plus the stroke on both edges; e.g. to320 giving 40 for height and 1 for
            // stroke makes 42.
            tabHeight = DDScreenUtils.to320(config.height) + DDScreenUtils.to320(config.strokeWidth) * 2;
            lpColumns.height = tabHeight;
            // The strip sits topMargin below the top; page content is pushed down by the same
            // margin plus tabHeight.
            lpColumns.topMargin = topMargin;
            lpColumns.leftMargin = DDScreenUtils.to320(config.marginLeft);
            lpColumns.rightMargin = DDScreenUtils.to320(config.marginRight);
            tabView.setLayoutParams(lpColumns);
            tabView.setIndicatorColor(config.cursorColor.getColor());
            tabView.setShouldExpand(config.isSplit);
            tabView.setTabPadding(DDScreenUtils.to320(config.space));
            tabView.setTextSize(config.textSize);
            tabView.setTabTextColor(config.getTextColor());
            tabView.setBackgroundDrawable(config.bg.getDrawable(mContext, config.strokeColor, DDScreenUtils.to320(config.strokeWidth), DDScreenUtils.to320(config.cornerRadius)));
            isVisiable = true;
        } else {
            tabView.setVisibility(View.GONE);
            isVisiable = false;
        }
    }

    public boolean isHaveFilterNode(DDComponentConfig ddComponentConfig) {
        // Same test the constructor uses to decide whether the strip is shown.
        if (ddComponentConfig != null && ddComponentConfig.style != null && ddComponentConfig.style.isVisiable) {
            return true;
        }
        return false;
    }

    public int filterNodeHeight(DDComponentConfig componentConfig) {
        // Besides returning the height, this makes the strip visible and refreshes tabHeight;
        // without a visible style it returns 0 and changes nothing.
        if (isHaveFilterNode(componentConfig)) {
            DDComponentCfg config = componentConfig.style;
            tabView.setVisibility(View.VISIBLE);
            tabHeight = DDScreenUtils.to320(config.height) + DDScreenUtils.to320(config.strokeWidth) * 2;
            return tabHeight;
        }
        return 0;
    }

    public void setOptions(List<DDOptionsBean> options, DDContainerAdapter<?> containerAdapter) {
        this.options = options;
        // With no options the strip is hidden, but the pager still gets one page.
        if (options == null || options.isEmpty()) {
            tabView.setVisibility(View.GONE);
            isVisiable = false;
        }
        mDDContainerAdapter = containerAdapter;
        mDDViewPager.setAdapter(getAdapter());
        tabView.setViewPager(mDDViewPager);
        tabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each page change pauses video playback and clears the shared video view.
                checkIfPlaying2Pause();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Refreshes the page count after isVisiable or options changed.
        mDDViewPager.getAdapter().notifyDataSetChanged();
    }

    private PagerAdapter getAdapter() {
        return new PagerAdapter() {

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are empty whenever the strip is hidden or there are no options.
                return (isVisiable && options != null && options.size() != 0) ? options.get(position).name : "";
            }

            @Override
            public int getCount() {
                // E.g. a visible strip with 3 options gives 3 pages; a hidden strip gives 1 page,
                // built from the first option if there is one.
                return (isVisiable && options != null && options.size() != 0) ? options.size() : 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // The view is removed from the pager, but its container stays cached for the next
            // instantiateItem.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                DDOptionsBean option = null;
                // A position past the end of options leaves option null for the adapter.
                if (options != null && options.size() > position)
                    option = options.get(position);
                DDSubContainerBase c;
                if (containers.size() > position) {
                    c = containers.get(position);
                } else {
                    if (mDDContainerAdapter == null) {
                        // Thrown when a page is needed before setOptions supplied an adapter.
                        throw new IllegalStateException("plase set container adapter first!");
                    }
                    // E.g. topMargin 50 and a visible 42 px strip give 92, so content starts below
                    // the strip.
                    int paddingTop = topMargin;
                    if (isVisiable) {
                        paddingTop += tabHeight;
                    }
                    c = mDDContainerAdapter.getContainer(option, position, paddingTop, 0);
                    containers.add(c);
                }
                View view = c.getView();
                // A cached view may still be attached, so it is added only when it has no parent.
                if (view.getParent() == null) {
                    ((ViewPager) container).addView(view, 0);
                }
                return view;
            }
        };
    }

    public View getView() {
        return container;
    }

    public void checkIfPlaying2Pause() {
        // Pauses the shared video controller only when one exists and is playing.
        if (VDVideoViewController.getInstance(mContext) != null && VDVideoViewController.getInstance(mContext).getIsPlaying()) {
            VDVideoViewController.getInstance(mContext).onPause();
        }
        // 切换到下一个list时，清掉container上的videoview
        View videoView = ((DDUIApplication) mContext.getApplicationContext()).videoContainer;
        // All children of the video view's parent are removed, not only the video view itself.
        if (videoView != null
                && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeAllViews();
        }
        // -1 marks that no list position is playing any more.
        DDSubContainerList.curPlaypostion = -1;
    }

}
