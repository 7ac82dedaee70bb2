package com.alsavo.commons.v2.bean;

import com.alsavo.commons.v2.config.DDComponentConfig;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer for a component: its config, its content (item), its child components
 * (cmpItems, the rows of a list) and the filter component of a list (filterCmp).
 */
public class DDComponentBean implements Serializable {
    public DDComponentConfig config;
    public DDContentBean item;
    public List<DDComponentBean> cmpItems;
    public DDComponentBean filterCmp;

    public DDContentBean getItem() {
        return item;
    }

    /** The number of child components. */
    public int getCount() {
        return cmpItems == null ? 0 : cmpItems.size();
    }
}
