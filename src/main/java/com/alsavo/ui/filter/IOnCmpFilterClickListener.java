package com.alsavo.ui.filter;

import android.view.View;

import com.alsavo.commons.bean.DDFilterBean;

/** Told when a filter button of a filter menu is tapped. */
public interface IOnCmpFilterClickListener {
    /**
     * When set, the tap goes only here, and the menu opens no options.
     */
    void onCmpFilterClicked(View view, DDFilterBean filterBean);
}
