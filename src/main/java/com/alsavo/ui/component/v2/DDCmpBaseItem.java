package com.alsavo.ui.component.v2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.commons.config.DDComponentCfg;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * A row that shows a whole component (cards, a filter menu): the component's view, made from its
 * data by getComponentView(), sits in holder.
 */
public abstract class DDCmpBaseItem extends ViewHolder {
    protected Context mContext;
    protected DDModule mModule;
    protected DDComponentBean mComponentBean;
    /** The component's look; null when the row has only a list look. */
    protected DDComponentCfg cmpCfg;

    public DDCmpBaseItem(Context context, DDModule module, DDListConfig listConfig) {
        mContext = context;
        mModule = module;
        // Other list configs leave cmpCfg null, so no side padding is applied.
        cmpCfg = listConfig instanceof DDComponentCfg ? (DDComponentCfg) listConfig : null;
        holder = new FrameLayout(context);
    }

    @Override
    public void setData(int position, Object data) {
        mComponentBean = (DDComponentBean) data;
        View view = getComponentView();
        FrameLayout frame = (FrameLayout) holder;
        // A null view empties the row, so the previous component does not linger.
        if (view == null) {
            frame.removeAllViews();
            return;
        }
        // A view has only one parent: one still held by another row is removed from it first. One
        // already here is left in place.
        if (view.getParent() != frame) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.removeAllViews();
            frame.addView(view);
        }
        setComponentData();
    }

    /** The view of the component, or null when it has nothing to show. */
    protected abstract View getComponentView();

    protected void initViewStyle() {
    }

    /** Fills the component's view with mComponentBean; here its side margins. */
    protected void setComponentData() {
        if (cmpCfg != null) {
            // Only side padding is set; top and bottom are always 0.
            holder.setPadding(DDScreenUtils.to320(cmpCfg.marginLeft), 0, DDScreenUtils.to320(cmpCfg.marginRight), 0);
        }
    }
}
