package com.alsavo.ui.container;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.ui.context.DDNavigatorSharePreference;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.widget.DDDividerView;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDStringUtils;

/**
 * A row that shows a content of a list. Subclasses inflate their layout into holder and inject
 * it with Injection.init2, which also finds the common views declared here; then initView()
 * styles them. A tap on the row opens the content's url.
 * <p>
 * The rows before listUIStartPos (see getViewHolder) are navigation entries of the module, not
 * contents of the list: they show the entry's title, description, icon and "new" badge.
 */
public class DDComponentBase extends DDComponentLayout {
    @InjectByName
    protected View item_root;
    @InjectByName
    protected View indexpic_layout;
    @InjectByName
    protected DDImageView iv_indexpic;
    @InjectByName
    protected DDDividerView item_divider;

    protected DDComponentBean mComponentBean;
    protected DDContentBean mContentBean;
    private int mPosition;
    private int listUIStartPos;

    public DDComponentBase(Context context, DDModule module, DDListConfig listConfig) {
        super(context, module, listConfig);
    }

    /** Margins, paddings and divider of the row from the list config, and the row's tap. */
    protected void initView() {
        int[] margins = initMargins();
        holder.setPadding(margins[0], margins[1], margins[2], margins[3]);
        if (item_root != null) {
            item_root.setPadding(DDScreenUtils.to320(mListConfig.itemPaddingLeft), item_root.getPaddingTop(),
                    DDScreenUtils.to320(mListConfig.itemPaddingRight), item_root.getPaddingBottom());
        }
        if (item_divider != null) {
            item_divider.initHorizontalLine(mListConfig.divider);
        }
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNavComponent()) {
                    DDNavigatorSharePreference.getSp().edit().putBoolean(getUrl(), false).apply();
                    setNavData();
                }
                DDUri.open(mContext, getUrl());
            }
        });
    }

    /** Sets up the row's views for the list config; rows call it when they are made. */
    protected void initViewStyle() {
    }

    /** Left, top, right and bottom margins of the row in px. */
    protected int[] initMargins() {
        return new int[]{DDScreenUtils.to320(mListConfig.marginLeft), 0, DDScreenUtils.to320(mListConfig.marginRight), 0};
    }

    /** Tells the row where the list's contents start among the rows. */
    public void getViewHolder(int position, int listUIStartPos) {
        this.listUIStartPos = listUIStartPos;
    }

    @Override
    public void setData(int position, Object data) {
        mPosition = position;
        mComponentBean = (DDComponentBean) data;
        mContentBean = mComponentBean.item;
    }

    /** The visibility of an extension field that has no value in this row. */
    public int getVisiablityInThisComponent() {
        return View.GONE;
    }

    /** Shows the row's content; rows that show contents fill their views here. */
    public void setListUiData() {
    }

    /** Shows the row's navigation entry; rows that can be entries fill their views here. */
    public void setNavData() {
    }

    protected boolean isNavComponent() {
        return mPosition < listUIStartPos;
    }

    /** Lays out the row's extension fields for a picture of picWidth by picHeight. */
    protected void initCornerViews(int picWidth, int picHeight, int contentWidth, int x) {
    }

    protected String getTitle() {
        return getTitle(mContentBean);
    }

    protected String getTitle(DDContentBean bean) {
        return bean == null ? "" : DDStringUtils.nullStrToEmpty(bean.getTitle());
    }

    protected DDImage getCover() {
        return mContentBean == null ? null : mContentBean.getCover();
    }

    protected Object getContentValue(DDContentBean bean, String key) {
        return bean == null ? null : bean.get(key);
    }

    private String value(String key) {
        return mContentBean == null ? null : mContentBean.getValue(key);
    }

    protected String getNavTitle() {
        return value("title");
    }

    protected String getDescription() {
        return value("brief");
    }

    protected String getUrl() {
        return value("url");
    }

    protected String getIs_new() {
        return value("is_new");
    }

    protected String getIcon() {
        return value("icon");
    }

    protected String getSelected_icon() {
        return value("selected_icon");
    }
}
