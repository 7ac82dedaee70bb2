/*
 * Wraps a DDFilterMenuView both as a list item component and as a standalone view. setData and
 * initView each turn every child bean of a component into a DDFilterBean and pass the list to
 * initFilterMenuView; setData passes 0 and the item's width, initView passes 1 and a width given
 * by the caller. The view is created lazily by getComponentView or initView, and setFilterHelper,
 * setVisibility and getView expect it to exist already.
 */
package com.alsavo.ui.component.v2;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.bean.DDFilterBean;
import com.alsavo.commons.config.DDComponentCfg;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.filter.DDFilterHelper;
import com.alsavo.ui.filter.view.DDFilterMenuView;

import java.util.ArrayList;

public class DDComponentFilterMenu extends DDCmpBaseItem {
    private DDFilterMenuView filterMenuView;
    private DDListConfig listConfig;
    private DDFilterHelper filterHelper;
    private DDFilterBean filterBean;

    public DDComponentFilterMenu(Context context, DDModule dingModule, DDListConfig dingListConfig) {
        super(context, dingModule, dingListConfig);
        listConfig = dingListConfig;
    }

    @Override
    public void setData(int position, Object data) {
        // The menu is rebuilt only once getComponentView has created the view.
        super.setData(position, data);
        if (filterMenuView != null) {
            ArrayList<DDFilterBean> filterBeen = new ArrayList<DDFilterBean>();
            for (DDComponentBean bean : mComponentBean.cmpItems) {
                filterBeen.add(new DDFilterBean(bean.item));
            }
            // The config comes from the base item as cmpCfg.
            filterMenuView.initFilterMenuView(cmpCfg, filterBeen, 0, getWidth());
        }

    }

    @Override
    protected View getComponentView() {
        if (filterMenuView == null) {
            filterMenuView = new DDFilterMenuView(mContext);
        }
        return filterMenuView;
    }

    public void setFilterHelper(DDFilterHelper filterHelper) {
        this.filterHelper = filterHelper;
        // The helper is linked both ways: the view knows the helper and the helper registers the
        // view.
        filterMenuView.setFilterHelper(filterHelper);
        filterHelper.addFilterView(filterMenuView);
    }

    /**
     * Builds the view only on the first call; once the view exists, later calls leave it
     * unchanged.
     */
    public void initView(DDComponentBean filterBeanCmp, int holdWidth) {
        ArrayList<DDFilterBean> filterBeen = new ArrayList<DDFilterBean>();
        for (DDComponentBean bean : filterBeanCmp.cmpItems) {
            filterBeen.add(new DDFilterBean(bean.item));
        }
        if (filterMenuView == null) {
            filterMenuView = new DDFilterMenuView(mContext);
            // The list config given to the constructor is used here as the component config.
            filterMenuView.initFilterMenuView((DDComponentCfg) listConfig, filterBeen, 1, holdWidth);
        }

    }

    public void setVisibility(int visibility) {
        filterMenuView.setVisibility(visibility);
    }

    public DDFilterMenuView getView() {
        return filterMenuView;
    }
}
