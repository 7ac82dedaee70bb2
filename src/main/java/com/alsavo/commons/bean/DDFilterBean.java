package com.alsavo.commons.bean;

import com.alsavo.commons.v2.bean.DDContentBean;

import java.io.Serializable;
import java.util.List;

/** A filter of a list: its title and its options, from a filter component's content. */
public class DDFilterBean implements Serializable {
    public String title;
    public List<DDOptionsBean> options;

    /**
     * Reads title and options once; options is null when the content has no "options".
     */
    public DDFilterBean(DDContentBean item) {
        title = item.getTitle();
        options = item.getOptions();
    }
}
