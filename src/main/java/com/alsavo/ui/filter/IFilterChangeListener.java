package com.alsavo.ui.filter;

import com.alsavo.commons.bean.DDConditionBean;

import java.util.ArrayList;

/** Told when a filter option is picked, with all the conditions now in force. */
public interface IFilterChangeListener {
    /**
     * From DDFilterHelper, conditions is a copy and isRefresh is true.
     */
    void onFilterChange(ArrayList<DDConditionBean> conditions, boolean isRefresh);
}
