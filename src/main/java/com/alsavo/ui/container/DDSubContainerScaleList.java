/*
 * Shows component data in a list whose rows react to a scale value reported by ScaleListView,
 * fetching pages through DDComponentLoader. The constructor builds the layout and adapter,
 * registers itself as the layout's load callback and starts the first load. A refresh fetches the
 * filter menu component first when one is configured, and a non-null result then reloads page 1.
 * Other loads go straight to loadData. Results advance the shared page counter and go to the
 * adapter. One DDFilterHelper links the filter menu rows, the request conditions and the reload
 * listener.
 */
package com.alsavo.ui.container;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.bean.DDConditionBean;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDComponentController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.component.v2.DDComponentFilterMenu;
import com.alsavo.ui.component.v2.ItemViewNone;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.filter.DDFilterHelper;
import com.alsavo.ui.filter.IFilterChangeListener;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.IScaleItemEvent;
import com.alsavo.ui.listview.ScaleListView;
import com.alsavo.ui.listview.ScaleListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDThemeColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Container whose list rows get a scale callback as they move, with optional filter-driven
 * reloads.
 */
public class DDSubContainerScaleList extends DDSubContainerBase implements DataLoadListener<ScaleListViewLayout> {
    private DDComponentAdapter                  mAdapter;

    private int                                 paddingTop;
    private int                                 paddingBottom;
    private DDOptionsBean                       option;

    private ScaleListViewLayout                 mListViewLayout;
    private DDComponentBean                     filterBean;
    /**
     * Shared by every DDComponentFilterMenu row, which receives it in getView, and by loadData,
     * which reads its current conditions. A pick in the menu therefore shapes the next request.
     */
    private DDFilterHelper                      mDDFilterHelper = new DDFilterHelper();

    public DDSubContainerScaleList(Activity context, DDModule module, DDListConfig listConfig, DDComponentConfig config) {
        super(context, module, listConfig, config);
        // a picked filter option reloads the list from page 1 with its condition
        mDDFilterHelper.setOnFilteChangerListener(new IFilterChangeListener() {
            @Override
            public void onFilterChange(ArrayList<DDConditionBean> conditions, boolean isRefresh) {
                // A change that arrives with isRefresh false leaves the list as it is.
                if (isRefresh) {
                    loadData(true);
                }
            }
        });
        mListViewLayout = new ScaleListViewLayout(context, null);
        // Load-more stays off until a page arrives; adapterData turns it on only when a page is
        // full.
        mListViewLayout.getListView().setPullLoadEnable(false);
        mListViewLayout.getListView().setOnItemScaleChangeListener(mOnItemScaleChangeListener);
        // When the scaled configured height is 0, the scaled default is used instead: 100 for the
        // minimum and 200 for the maximum on the next line.
        mListViewLayout.getListView().setMinHeight(DDScreenUtils.to320(listConfig.itemMinHeight) == 0 ? DDScreenUtils.to320(100) : DDScreenUtils.to320(listConfig.itemMinHeight));
        mListViewLayout.getListView().setMaxHeight(DDScreenUtils.to320(listConfig.itemMaxHeight) == 0 ? DDScreenUtils.to320(200) : DDScreenUtils.to320(listConfig.itemMaxHeight));
        mListViewLayout.setListLoadCall(this);
        mListViewLayout.getListView().setFooterBg(listConfig.getBackgroundColor(mContext));
        mListViewLayout.setProgressBarColor(DDThemeColorUtils.getThemeColor(module));
        mAdapter = getComponentAdapter();
        mListViewLayout.getListView().setAdapter(mAdapter);

        root.addView(mListViewLayout);
        // Starts the initial load through the layout, which was given this container as its load
        // callback just above.
        mListViewLayout.firstLoad();
    }

    @Override
    protected String getContainerType() {
        // Key that DDComponentController uses to count and build the row views for this container.
        return "itemscale_container";
    }

    /**
     * Passes each scale change to the row's holder, which getView stores as the view tag. Rows
     * whose holder doesn't implement IScaleItemEvent are skipped.
     */
    ScaleListView.OnItemScaleChangeListener mOnItemScaleChangeListener = new ScaleListView.OnItemScaleChangeListener() {

        @Override
        public void onItemScaleChange(ViewGroup parent, View child, int position, float scale) {
            Object tag = child.getTag();
            if (tag instanceof IScaleItemEvent) {
                ((IScaleItemEvent) tag).onItemScale(scale);
            }
        }
    };

    @Override
    public void onLoadData(ScaleListViewLayout listView, boolean isRefresh) {
        // The filter menu is fetched only on a refresh; load-more pages skip it and use the
        // conditions already held.
        if (componentConfig.hasFilterMenu() && isRefresh)
            loadFilterMenuComponent(componentConfig.getCmpFilterMenuConfig().id, componentConfig);
        else
            loadData(isRefresh);
    }

    /**
     * A refresh requests page 1, and a load-more requests the current page. The page field changes
     * only when a result lands in doResult, so a failed request leaves it as it was.
     */
    private void loadData(final boolean isRefresh) {
        List<DDConditionBean> conditions = null;
        if (mDDFilterHelper != null)
            conditions = mDDFilterHelper.getCurrentCondition();
        int p = page;
        if (isRefresh) {
            p = 1;
        }
        // Both cached and network results go through doResult, and a refresh also tells the
        // parameter builder that this is not a load-more.
        DDComponentLoader.loadComponentData(componentConfig.getComponentParamters(conditions, option, !isRefresh), componentConfig, p, filterBean, new ObjectRCB<DDComponentBean>() {
            @Override
            public void onSuccess(DDComponentBean t) {
                doResult(t);
            }

            @Override
            public void onError(NetCode code) {
                DDToast.showToast(mContext, code.msg);
                mListViewLayout.showFailure();
            }

            @Override
            public void onCache(DDComponentBean t) {
                doResult(t);
            }

            // Drops the result when the activity is gone or the bean is null. Example: a refresh
            // fetches page 1 and sets page to 2, so the next load-more asks for page 2 and then
            // moves page to 3.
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

    public void setOption(DDOptionsBean option) {
        this.option = option;

    }

    /**
     * Passes isRefresh on to the adapter and shows the list. Load-more is enabled only for a list
     * component whose page reports at least 20 items: a count of 20 keeps paging on, while 19
     * turns it off.
     */
    public void adapterData(DDComponentBean bean, boolean isRefresh) {
        if (isRefresh) {//刷新组件，更新刷新时间
            mListViewLayout.updateRefreshTime(System.currentTimeMillis() + "");
        }
        mAdapter.appendData(bean, isRefresh);
        mListViewLayout.showData(true);
        mListViewLayout.getListView().setPullLoadEnable((componentConfig.isComponentList()&&bean.getCount() >= 20));
    }

    /**
     * 读取筛选组件
     */
    private void loadFilterMenuComponent(String id, DDComponentConfig component) {
        // The fetched filter menu bean is only checked for null here. A non-null bean, from cache
        // or network, starts a page-1 reload.
        DDComponentLoader.loadComponentData(id, component, new ObjectRCB<DDComponentBean>() {
            @Override
            public void onSuccess(DDComponentBean t) {
                if (t != null)
                    doResult(t);
            }

            @Override
            public void onError(NetCode code) {
                // Errors that arrive after the activity is gone are ignored.
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, code.msg);
                    mListViewLayout.showFailure();
                }
            }

            @Override
            public void onCache(DDComponentBean t) {
                doResult(t);
            }

            public void doResult(DDComponentBean bean) {
                if (bean != null) {
                    loadData(true);
                }
            }
        });
    }

    /**
     * Builds rows through DDComponentController, keyed by this container's type, so a subclass can
     * change the type or the adapter.
     */
    protected DDComponentAdapter getComponentAdapter() {
        return new DDComponentAdapter() {
            @Override
            public int getViewTypeCount() {
                return DDComponentController.getCmpItemViewCount(getContainerType(), componentConfig);
            }

            @Override
            public int getItemViewType(int position) {
                DDComponentBean item = (DDComponentBean) getItem(position);
                // The index from the controller must stay below getViewTypeCount, as ListView
                // requires for recycling by type.
                return DDComponentController.getCmpItemViewIndex(item);
            }

            public ViewHolder getItemView(final int position) {
                DDComponentBean item = (DDComponentBean) getItem(position);
                DDListConfig config = listConfig;
                // A per-item style overrides the container's list config. item.config itself is
                // dereferenced below, and any exception there is caught in getView.
                if (item.config != null && item.config.style != null) {
                    config = item.config.style;
                }
                return (ViewHolder) DDComponentController.getCmpItemView(getContainerType(), item.config.component_ui.toString(), item.getStyleOrIndex(item.config.component_ui.toString(), config), mContext, module, config, item.getContentPosition());
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // A holder is built only for a new row. A recycled row reuses the holder in its
                // tag, and getItemViewType keeps that holder of a matching kind.
                if (convertView == null) {
                    try {
                        holder = getItemView(position);
                        convertView = holder.holder;
                        convertView.setTag(holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A row that can't be built shows as a row the app can't show.
                        holder = new ItemViewNone(mContext, module, listConfig);
                        convertView = holder.holder;
                        convertView.setTag(holder);
                    }
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (holder != null) {
                    Object item = getItem(position);
                    holder.setData(position, item);
                    // Gives the holder this container's adapter, so the row can reach the list's
                    // data.
                    setBaseAdapter(holder);

                    // Filter menu rows get the shared helper, so their picks reach the listener
                    // set in the constructor.
                    if (holder instanceof DDComponentFilterMenu)// 筛选组件
                        ((DDComponentFilterMenu) holder).setFilterHelper(mDDFilterHelper);
                }
                return convertView;
            }
        };
    }

    public void setBaseAdapter(final ViewHolder holder) {
        holder.setBaseAdapter(mAdapter);
    }

    /**
     * The top value goes both to the layout padding and to the list's top spacing; the list's
     * bottom spacing is set to 0.
     */
    public void setPadding(int paddingTop, int paddingBottom) {
        mListViewLayout.setPadding(0, paddingTop, 0, paddingBottom);
        mListViewLayout.getListView().setListSpace(paddingTop, 0);
    }

}
