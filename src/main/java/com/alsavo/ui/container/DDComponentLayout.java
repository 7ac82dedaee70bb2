package com.alsavo.ui.container;

import android.content.Context;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.listview.ViewHolder;

/** A row of a module's list, styled by the list config; a plain one shows no data. */
public class DDComponentLayout extends ViewHolder {
    protected Context mContext;
    protected DDModule mModule;
    protected DDListConfig mListConfig;

    public DDComponentLayout(Context context, DDModule module, DDListConfig listConfig) {
        mContext = context;
        mModule = module;
        mListConfig = listConfig;
    }

    /**
     * Left empty, so a plain row shows nothing; rows that show data override it.
     */
    @Override
    public void setData(int position, Object data) {
    }
}
