package com.alsavo.commons.v2.config;

import com.alsavo.commons.bean.DDConditionBean;
import com.alsavo.commons.bean.DDFilterBean;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.config.DDComponentCfg;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A component: its id, how it is drawn (component_ui and style) and its child components. A list
 * ("list") has children: the components shown above its rows, the rows' look (the last child, or
 * the one before a filter node), a filter menu ("filter_menu") and a filter node ("filter_node").
 */
public class DDComponentConfig implements Serializable {
    public String id;
    public String component_ui;
    public DDComponentCfg style;
    public List<DDComponentConfig> children;
    /** Default filter options of a filter node; without them the node asks the server. */
    public List<DDFilterBean> filterOptions;
    /** Request values that always go with this component (such as the content of a comment list). */
    public HashMap<String, String> params;

    /**
     * Only direct children are searched, and the first match wins.
     */
    private DDComponentConfig child(String ui) {
        if (children != null) {
            for (DDComponentConfig child : children) {
                // ui is the receiver, so a child with a null component_ui doesn't throw.
                if (ui.equals(child.component_ui)) {
                    return child;
                }
            }
        }
        return null;
    }

    public DDComponentConfig getCmpFilterNodeConfig() {
        return child("filter_node");
    }

    public DDComponentConfig getCmpNodeConfig() {
        // The same as getCmpFilterNodeConfig.
        return getCmpFilterNodeConfig();
    }

    public DDComponentConfig getCmpFilterMenuConfig() {
        return child("filter_menu");
    }

    public boolean hasFilterNode() {
        return getCmpFilterNodeConfig() != null;
    }

    public boolean hasFilterMenu() {
        return getCmpFilterMenuConfig() != null;
    }

    public boolean isFilterMenu() {
        return "filter_menu".equals(component_ui);
    }

    /** A list, whose rows come a page at a time. */
    public boolean isComponentList() {
        return "list".equals(component_ui);
    }

    public List<DDFilterBean> getFilterOptionDefault() {
        return filterOptions;
    }

    /**
     * The request values of a list: its own, the filter conditions, the selected option (none for an
     * option without a value, "all") and, when loading more, listOnly (a further page has no components above the rows).
     */
    public HashMap<String, String> getComponentParamters(List<DDConditionBean> conditions, DDOptionsBean option, boolean isLoadMore) {
        // A new map on every call, so callers may change it without touching params.
        HashMap<String, String> request = new HashMap<String, String>();
        if (params != null) {
            // The order sets precedence: params, then conditions, then the option, then listOnly,
            // each later put replacing an equal key.
            request.putAll(params);
        }
        if (conditions != null) {
            for (DDConditionBean condition : conditions) {
                request.put(condition.key, condition.value);
            }
        }
        // An option with a null or empty value adds nothing, leaving its key as params or
        // conditions set it.
        if (option != null && option.value != null && option.value.length() > 0) {
            request.put(option.key, option.value);
        }
        if (isLoadMore) {
            // Only when loading more; a first page goes without it and so carries the components
            // above the rows.
            request.put("listOnly", "1");
        }
        return request;
    }

    public HashMap<String, String> getComponentParamters(DDOptionsBean option, boolean isLoadMore) {
        return getComponentParamters(null, option, isLoadMore);
    }
}
