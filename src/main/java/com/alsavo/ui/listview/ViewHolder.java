package com.alsavo.ui.listview;

import android.view.View;
import android.widget.BaseAdapter;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * A row of a list: its view (holder, tagged with this ViewHolder) and the data it shows.
 */
public abstract class ViewHolder {
    public View holder;
    /** The shared video view, for rows that play video. */
    protected View videoContainer;
    /** The list's adapter, for rows that change the list. */
    protected BaseAdapter baseAdapter;
    private int width;

    public abstract void setData(int position, Object data);

    public void setWidth(int width) {
        this.width = width;
    }

    /** The width the row lays out for; the screen width until the list gives one. */
    public int getWidth() {
        // A width of 0 or less counts as not given.
        return width > 0 ? width : DDScreenUtils.WIDTH;
    }

    public void setVideoView(View videoContainer) {
        this.videoContainer = videoContainer;
    }

    public void setBaseAdapter(BaseAdapter adapter) {
        this.baseAdapter = adapter;
    }
}
