package com.alsavo.commons.v2.bean;

import com.alsavo.commons.config.DDListConfig;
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
    public int contentPosition;

    public DDContentBean getItem() {
        return item;
    }

    /** The row style: the row's own look, or else the list's (listConfig). */
    public int getStyleOrIndex(String componentUi, DDListConfig listConfig) {
        // config.style is the row's own look; when it is null the list's style applies.
        if (config != null && config.style != null) {
            return config.style.getStyle();
        }
        // 0 when neither the row nor the list gives a style.
        return listConfig == null ? 0 : listConfig.getStyle();
    }

    /** The position of this row's content within its component. */
    public int getContentPosition() {
        return contentPosition;
    }

    /** The number of child components. */
    public int getCount() {
        // A null child list counts as no children.
        return cmpItems == null ? 0 : cmpItems.size();
    }
}
