/*
 * Builds a vertical stack of card rows from the component bean's child items and shows at most the
 * smallest of cmpCfg.itemCount, itemMaxCount and the number of beans. setComponentData clears
 * itemLayout and walks the displayed indices in order. For each index, getViewItem returns a
 * cached or new horizontal row, and getSubItem returns the ViewHolder already inside that row
 * (found through its view tag) or creates one. With more than three cards, the last two share one
 * row with equal weight and a vertical divider between them. Rows live in itemViews and holders
 * stay inside their rows, so repeated binds reuse views instead of creating new ones.
 */
package com.alsavo.ui.component.v2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片Item的容器布局
 */
public class DDComponentItemCard extends DDCmpBaseItem {
    /**
     * Vertical root that getComponentView returns and setComponentData refills with rows.
     */
    private LinearLayout itemLayout;
    /**
     * Row cache indexed by row number; with 4 or 5 cards the last two cards share row size-2, so 5
     * cards use only 4 rows.
     */
    private List<LinearLayout> itemViews;
    /**
     * Hard upper bound on displayed cards, applied whatever cmpCfg.itemCount asks for.
     */
    private int itemMaxCount = 5;
    /**
     * Kept so the divider is not added a second time while it is still attached to the shared row.
     */
    private ImageView v_divider;

    public DDComponentItemCard(Context context, DDModule module, DDListConfig listConfig) {
        super(context, module, listConfig);
        // Creates itemLayout and itemViews, which setComponentData and getComponentView
        // dereference.
        initViewStyle();
    }

    @Override
    protected void initViewStyle() {
        itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemViews = new ArrayList<LinearLayout>();
    }

    @Override
    protected void setComponentData() {
        super.setComponentData();
        List<DDComponentBean> items = mComponentBean.cmpItems;

        // Only detaches the rows; each row keeps its card views, so getSubItem finds them again
        // and getViewItem re-attaches the rows in display order.
        itemLayout.removeAllViews();

        // Example: itemCount 7 with 6 beans is clamped to 5 and stays 5 after the min; with 2
        // beans it becomes 2.
        int itemCount = cmpCfg.itemCount;// 卡片显示的数量
        LinearLayout.LayoutParams paramsMax = null;// 不规则卡片的item宽度
        if (items != null && itemCount > 0) {
            itemCount = itemCount > itemMaxCount ? itemMaxCount : itemCount;
            // With fewer beans than that, there are as many cards as beans.
            itemCount = Math.min(itemCount, items.size());
            // 显示4个以上item时最后两个卡片为不规则卡片
            if (itemCount > 3) {
                // Width MATCH_PARENT with weight 1 on both of the last two cards splits their
                // shared row evenly; the same params object is set on both.
                paramsMax = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }
            // Loops over the displayed cards, so beans past the displayed count get no rows.
            for (int i = 0; i < itemCount; i++) {
                // Example for 5 cards: indices 0, 1 and 2 get rows 0, 1 and 2, while indices 3 and
                // 4 both get row 3.
                LinearLayout linearItem = getViewItem(itemLayout, i, itemCount);
                // For the last card of a shared row this picks the row's last child, so card 3 and
                // card 4 resolve to different holders.
                ViewHolder viewholder = getSubItem(linearItem, i, itemCount);
                viewholder.setData(0, items.get(i));

                // 如果显示item个数超过3, 且是最后两个卡片
                if (itemCount > 3 && i == itemCount - 2) {
                    viewholder.holder.setLayoutParams(paramsMax);
                } else if (itemCount > 3 && i == itemCount - 1) {
                    // 最后一个item是宽的

                    viewholder.holder.setLayoutParams(paramsMax);

                    // 加入中间的分割线
                    if (v_divider == null || v_divider.getParent() == null) {
                        v_divider = getVerticalDivider();
                        linearItem.addView(v_divider);
                    }
                    // Paints the shared row with the normal item background behind both cards and
                    // the divider.
                    linearItem.setBackgroundColor(cmpCfg.itemNorBg.getColor());
                } else {
                    // A new full-width params object without weight, for rows that hold a single
                    // card.
                    viewholder.holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                // Reused holders are already in their row; adding a view that has a parent makes
                // Android throw IllegalStateException.
                if (viewholder.holder.getParent() == null) {
                    linearItem.addView(viewholder.holder);
                }
            }
        }

    }

    @Override
    protected View getComponentView() {
        View contentView = null;
        List<DDComponentBean> datas = mComponentBean.cmpItems;

        // Returns null when there are no child beans; otherwise it returns the emptied itemLayout,
        // which setComponentData fills.
        if (datas != null && datas.size() > 0) {
            itemLayout.removeAllViews();
            contentView = itemLayout;
        }
        return contentView;
    }

    /**
     * 获取每一个卡片item容器, 1-3 每个容器各放一个item, 4-5 最后两个卡片放同一个容器
     *
     * @param itemContainer :装载item的容器
     * @param index         :第几个卡片
     * @param size          :总共多少个卡片
     * @return
     */
    private LinearLayout getViewItem(LinearLayout itemContainer, int index, int size) {
        LinearLayout itemView;
        // Example for size 5: index 4 is remapped to 3, so it shares the row of index 3; for size
        // 3 no remapping happens.
        if (size > 3 && index == size - 1) {
            // 如果显示数量4-5个卡片时，最后两个卡片放同一个子容器中
            index = index - 1;
        }
        // The first time a row is needed, indices arrive in ascending order, so itemViews.size()
        // equals index and add() appends the row at that position.
        if (itemViews.size() > index) {
            itemView = itemViews.get(index);
        } else {
            itemView = new LinearLayout(mContext);
            itemView.setOrientation(LinearLayout.HORIZONTAL);
            itemViews.add(itemView);
        }
        // Rows were detached by setComponentData, so each one is re-added to the container in the
        // order it is requested.
        if (itemView.getParent() == null) {
            itemContainer.addView(itemView);
        }
        return itemView;
    }

    /**
     * 获取分割线
     *
     * @return
     */
    private ImageView getVerticalDivider() {
        ImageView v_divider;
        v_divider = new ImageView(mContext);
        v_divider.setBackgroundColor(cmpCfg.divider.bg.getColor());
        // Divider width comes from divider.height scaled with to320, and its height fills the row.
        v_divider.setLayoutParams(new LinearLayout.LayoutParams(DDScreenUtils.to320(cmpCfg.divider.height), LinearLayout.LayoutParams.MATCH_PARENT));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v_divider.getLayoutParams();
        // LinearLayout.LayoutParams extends MarginLayoutParams, so the cast holds; top and bottom
        // margins come from title.marginLeft and title.marginRight.
        layoutParams.setMargins(0, DDScreenUtils.to320(cmpCfg.title.marginLeft), 0, DDScreenUtils.to320(cmpCfg.title.marginRight));
        v_divider.setLayoutParams(layoutParams);
        return v_divider;
    }

    /**
     * @param size  总个数
     * @param index 所处位置
     * @return
     */
    private boolean hasHorizonDivider(int size, int index) {
        boolean isHasDidiver;

        // Example: size 5 gives true for indices 0 to 2 and false for 3 and 4; size 3 gives false
        // only for index 2; size 1 gives false for index 0.
        if (size > 3 && index >= size - 2) {
            isHasDidiver = false;
        } else if (index == size - 1) {
            isHasDidiver = false;
        } else {
            isHasDidiver = true;
        }

        return isHasDidiver;
    }

    /**
     * 获取子容器中item view
     *
     * @param itemContainer 子容器布局
     * @param index         第几个item
     * @param size          总共多少个
     * @return
     */
    private ViewHolder getSubItem(LinearLayout itemContainer, int index, int size) {
        ViewHolder item = null;
        View tempView = null;
        // An empty row gets a new holder, because tempView stays null.
        if (itemContainer.getChildCount() > 0) {
            if (size > 3 && index == size - 1) {
                //针对显示超过3个卡片时的最后一个卡片,子容器中必须有多于1个子view,取最后一个子item
                tempView = itemContainer.getChildCount() > 1 ? itemContainer.getChildAt(itemContainer.getChildCount() - 1) : null;
            } else {
                tempView = itemContainer.getChildAt(0);
            }
        }

        if (tempView != null) {
            Object tag = tempView.getTag();
            if (tag != null && tag instanceof ViewHolder) {
                item = (ViewHolder) tag;
            }
        } else {
            // The first card uses CmpItemCardView1 and every later card uses CmpItemCardView2.
            if (index == 0) {
                item = new CmpItemCardView1(mContext, mModule, cmpCfg);
            } else {
                item = new CmpItemCardView2(mContext, mModule, cmpCfg);
            }
            // Tagging the holder's view with the holder lets later binds recover it from the row
            // through getTag.
            item.holder.setTag(item);
        }

        // Divider visibility is recomputed on every bind, because a reused holder can end up at a
        // different position when the card count changes.
        if (item instanceof CmpItemCardView1) {
            ((CmpItemCardView1) item).setDividerVisiable(hasHorizonDivider(size, index) ? View.VISIBLE : View.GONE);
        } else if (item instanceof CmpItemCardView2) {
            ((CmpItemCardView2) item).setDividerVisiable(hasHorizonDivider(size, index) ? View.VISIBLE : View.GONE);
        }

        item.setWidth(getWidth());
        return item;
    }

}
