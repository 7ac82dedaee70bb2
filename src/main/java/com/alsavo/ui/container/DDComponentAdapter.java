package com.alsavo.ui.container;

import android.widget.BaseAdapter;

import com.alsavo.commons.v2.bean.DDComponentBean;

import java.util.ArrayList;
import java.util.List;

/** The rows of a list: the child components of the server's answers, page after page. */
public abstract class DDComponentAdapter extends BaseAdapter {
    private final List<DDComponentBean> rows = new ArrayList<DDComponentBean>();

    /** Adds the rows of bean; a refresh first drops the rows there were. */
    public void appendData(DDComponentBean bean, boolean isRefresh) {
        if (isRefresh) {
            // Cleared first, so a refresh whose bean has no cmpItems empties the list.
            rows.clear();
        }
        if (bean.cmpItems != null) {
            rows.addAll(bean.cmpItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and don't follow a row when the list is refreshed.
        return position;
    }
}
