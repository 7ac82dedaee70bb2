package com.alsavo.ui.container;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.config.DDComponentConfig;

/**
 * One page of a list container (a page of its filter node): the list of a component, in root.
 */
public abstract class DDSubContainerBase {
    protected Context mContext;
    protected DDModule module;
    protected DDListConfig listConfig;
    protected DDComponentConfig componentConfig;
    protected FrameLayout root;
    /** The next page of the list to ask for. */
    protected int page = 1;

    public DDSubContainerBase(Activity context, DDModule module, DDListConfig listConfig, DDComponentConfig componentConfig) {
        this.mContext = context;
        this.module = module;
        this.listConfig = listConfig;
        this.componentConfig = componentConfig;
        // Created here, so getView never returns null.
        root = new FrameLayout(context);
    }

    protected boolean activityIsNULL() {
        // The constructor takes an Activity, so this cast holds.
        return ((Activity) mContext).isFinishing();
    }

    /** The container type of the rows (see DDComponentController). */
    protected abstract String getContainerType();

    public View getView() {
        return root;
    }
}
