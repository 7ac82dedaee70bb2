package com.alsavo.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/** A vertical LinearLayout that shows all rows of an adapter, for a short list that does not scroll. */
public class DDLinearLayoutForListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public DDLinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Setting the adapter builds no rows. Call bindLinearLayout for that.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /** Replaces the rows with the adapter's views; a tap on a row goes to the item listener then set. */
    public void bindLinearLayout() {
        removeAllViews();
        // No views are recycled. Every row is built at once with a null convertView.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            View row = adapter.getView(i, null, this);
            // This replaces any click listener the adapter put on the row.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            addView(row);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
