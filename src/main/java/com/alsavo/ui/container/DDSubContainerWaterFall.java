/*
 * Shows component data in a multi-column staggered list, fetching pages through DDComponentLoader
 * with the same page counter scheme: a refresh asks for page 1 and sets page to 2, and each
 * load-more moves it on by one. When the module's nav bar is gradual, the scroll listener
 * estimates how far the list has scrolled. It does this from the heights and tops it recorded for
 * first-visible rows, then fades the action bar background by that distance. A layout listener on
 * the list header, added only for a top module with a gradual nav bar, hides the action bar while
 * the header has height. The action bar is shared state between these listeners.
 */
package com.alsavo.ui.container;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDComponentController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.component.v2.ItemViewNone;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.MListViewLayout;
import com.alsavo.ui.listview.PLA_AbsListView;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDThemeColorUtils;

/**
 * Container that lays component rows out in columns and can tie the action bar's look to
 * scrolling.
 */
public class DDSubContainerWaterFall extends DDSubContainerBase implements DataLoadListener<MListViewLayout> {
    private DDComponentAdapter  mAdapter;
    private int                 paddingTop;
    private int                 paddingBottom;
    private DDOptionsBean       option;
    private MListViewLayout     mMListViewLayout;
    /**
     * Shared with the scroll listener, which changes its background alpha and ratio, and with
     * MyGlobalLayoutListener, which changes its visibility.
     */
    private DDActionBar         actionBar;

    public DDSubContainerWaterFall(DDActionBar actionBar, Activity context, DDModule module, DDListConfig listConfig, DDComponentConfig config) {
        super(context, module, listConfig, config);
        this.actionBar = actionBar;
        mMListViewLayout = new MListViewLayout(mContext, null);
        mMListViewLayout.setListLoadCall(this);
        // Uses the scaled divider height as column spacing, or 0 when no divider is configured.
        mMListViewLayout.getListView().setColumnNum(getColumnsNumber(), listConfig.divider != null ? DDScreenUtils.to320(listConfig.divider.height) : 0);
        mMListViewLayout.getListView().setFooterBg(listConfig.getBackgroundColor(mContext));
        mMListViewLayout.getListView().setPullLoadEnable(false);
        mMListViewLayout.setProgressBarColor(DDThemeColorUtils.getThemeColor(module));
        mAdapter = getComponentAdapter();
        mMListViewLayout.getListView().setAdapter(mAdapter);
        mMListViewLayout.getListView().setOnScrollListener(mOnScrollListener);
        // The header listener needs both flags. onScroll checks only isGradual, so fading can run
        // without this listener.
        if (module.isTop&& module.navBar.isGradual) {
            mMListViewLayout.getListView().getMHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalLayoutListener(actionBar, mMListViewLayout.getListView().getMHeaderView()));
        }
        root.addView(mMListViewLayout);
        mMListViewLayout.firstLoad();
    }

    @Override
    public void onLoadData(MListViewLayout listView, boolean isRefresh) {
        loadData(isRefresh);
    }

    private void loadData(final boolean isRefresh) {
        int p = page;
        if (isRefresh) {
            p = 1;
        }
        // Parameters come from the option and from whether this is a load-more; cached and network
        // results both pass through doResult.
        DDComponentLoader.loadComponentData(componentConfig.getComponentParamters(option, !isRefresh), componentConfig, p, new ObjectRCB<DDComponentBean>() {
            @Override
            public void onSuccess(DDComponentBean t) {
                doResult(t);
            }

            @Override
            public void onError(NetCode code) {
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, code.msg);
                    mMListViewLayout.showFailure();
                }
            }

            @Override
            public void onCache(DDComponentBean t) {
                doResult(t);
            }

            // A null bean or a gone activity leaves the page counter and adapter untouched.
            private void doResult(DDComponentBean bean) {
                if (!activityIsNULL() && bean != null) {
                    if (isRefresh) {// 刷新的时候页码设置为2
                        page = 2;
                    } else {
                        page++;
                    }
                    adapterData(bean, isRefresh);
                }
            }
        });
    }

    /**
     * The top padding goes only to the list's spacing, while the bottom padding goes to both the
     * spacing and the list padding. The left and right sides take the scaled margins from
     * listConfig.
     */
    public void setPadding(int paddingTop, int paddingBottom) {
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        mMListViewLayout.getListView().setListSpace(paddingTop, paddingBottom);
        mMListViewLayout.getListView().setPadding(DDScreenUtils.to320(listConfig.marginLeft), 0, DDScreenUtils.to320(listConfig.marginRight), paddingBottom);
    }

    public void setOption(DDOptionsBean option) {
        this.option = option;

    }

    /**
     * Load-more is enabled only for a list component whose page reports at least 20 items, so a
     * shorter page ends paging.
     */
    public void adapterData(DDComponentBean bean, boolean isRefresh) {
        if (isRefresh) {// 刷新组件，更新刷新时间
            mMListViewLayout.updateRefreshTime(System.currentTimeMillis() + "");
        }
        mAdapter.appendData(bean, isRefresh);
        mMListViewLayout.showData(true);
        mMListViewLayout.getListView().setPullLoadEnable((componentConfig.isComponentList() && bean.getCount() >= 20));
    }

    @Override
    protected String getContainerType() {
        return "waterfall_container";
    }

    /**
     * A null eachLineCount gives 2 columns; a value of 3 gives 3 columns.
     */
    protected int getColumnsNumber() {
        return listConfig.eachLineCount == null ? 2 : listConfig.eachLineCount.intValue();
    }

    protected DDComponentAdapter getComponentAdapter() {
        return new DDComponentAdapter() {
            @Override
            public int getViewTypeCount() {
                return DDComponentController.getCmpItemViewCount(getContainerType(), componentConfig);
            }

            @Override
            public int getItemViewType(int position) {
                DDComponentBean item = (DDComponentBean) getItem(position);
                return DDComponentController.getCmpItemViewIndex(item);
            }

            public ViewHolder getItemView(final int position) {
                DDComponentBean item = (DDComponentBean) getItem(position);
                DDListConfig config = listConfig;
                if (item.config != null && item.config.style != null) {
                    config = item.config.style;
                }
                return (ViewHolder) DDComponentController.getCmpItemView(getContainerType(), item.config.component_ui.toString(), item.getStyleOrIndex(item.config.component_ui.toString(), config), mContext, module, config, item.getContentPosition());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // Only a new row builds a holder; a failure shows as a row the app can't show.
                if (convertView == null) {
                    try {
                        holder = getItemView(position);
                        convertView = holder.holder;
                        convertView.setTag(holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder = new ItemViewNone(mContext, module, listConfig);
                        convertView = holder.holder;
                        convertView.setTag(holder);
                    }
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Recycled rows keep their holder and only get new data.
                if (holder != null) {
                    Object item = getItem(position);
                    holder.setData(position, item);
                }
                return convertView;
            }
        };
    }

    /**
     * Keeps one record of height and top per position that has been the first visible row.
     * Positions never seen as first visible have no record and count as 0 in getScrollY.
     */
    PLA_AbsListView.OnScrollListener mOnScrollListener = new PLA_AbsListView.OnScrollListener() {
        private int                 distance;
        private int                 mCurrentfirstVisibleItem   = 0;
        private SparseArray<ItemRecod> recordSp                    = new SparseArray<ItemRecod>(0);

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (module.navBar.isGradual) {
                // getScrollY reads this field, so it must be set before the distance is computed.
                mCurrentfirstVisibleItem = firstVisibleItem;
                view.getPaddingTop();
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    // The record for the current first row is refreshed on each scroll event, so
                    // its top tracks how far that row has slid up.
                    ItemRecod itemRecord = recordSp.get(firstVisibleItem);
                    if (itemRecord == null) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    distance = getScrollY();
                    Log.i("ScrollLog", "distance->" + distance);
                    // The ratio is distance over this pixel span, capped at 1. Example: a distance
                    // of 150 over 300 gives 0.5 and half the target alpha, and 450 gives 1. A
                    // distance of 0 or less sets alpha to 0 and leaves the ratio unchanged.
                    double total = actionBar.getDefGradualPixel();
                    if (distance > 0) {
                        double ratio = distance / total;
                        if (ratio > 1) {
                            ratio = 1;
                        }
                        Log.i("life", "distance->" + distance + "###distance/total->" + ratio);
                        if (ratio <= 1) {
                            actionBar.getBackground().setAlpha((int) (actionBar.getDesAlpha() * ratio));
                        }
                        actionBar.setRatio(ratio);
                    } else {
                        actionBar.getBackground().setAlpha(0);
                    }
                }
            }
        }

        /**
         * 该方法的作用就是将第一个可见的item之前所有item的高度相加,在减掉第一个可见的item已经向上滑出去的高度
         */
        private int getScrollY() {
            // Adds the recorded heights of all rows above the first visible one, then subtracts
            // that row's top. Example: heights 200 and 300 above a first row whose top is -50 give
            // 500 - (-50) = 550.
            int height = 0;
            for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                ItemRecod itemRecod = recordSp.get(i);
                height += (itemRecod == null ? 0 : itemRecod.height);
            }
            ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
            if (null == itemRecod) {
                itemRecod = new ItemRecod();
            }
            return height - itemRecod.top;
        }

        class ItemRecod {
            int height = 0;
            int top    = 0;
        }
    };
    /**
     * Runs on every layout pass of the header, since it is never removed. A header height above 0
     * hides the action bar, and a height of 0 shows it.
     */
    class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private DDActionBar actionBar;
        private View     headView;

        public MyGlobalLayoutListener(DDActionBar actionBar, View headView) {
            this.actionBar = actionBar;
            this.headView = headView;
        }

        @Override
        public void onGlobalLayout() {
            int headHeight = headView.getHeight();
            if (headHeight > 0) {
                actionBar.setVisibility(View.GONE);
            } else {
                actionBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
