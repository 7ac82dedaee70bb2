package com.alsavo.ui.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.commons.config.DDExtendLine;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.ui.context.DDNavigatorSharePreference;
import com.alsavo.ui.extend.DDExtendUtils;
import com.alsavo.ui.extend.DDIFieldView;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.widget.DDDividerView;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.utils.DDStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A row that shows a content of a list. Subclasses inflate their layout into holder and inject
 * it with Injection.init2, which also finds the common views declared here; then initView()
 * styles them. A tap on the row opens the content's url.
 * <p>
 * The rows before listUIStartPos (see getViewHolder) are navigation entries of the module, not
 * contents of the list: they show the entry's title, description, icon and "new" badge.
 * <p>
 * The list config's extension lines are built over the picture (picExtendLines, in
 * indexpic_layout) and in the item (extendLines, in extend_layout), and filled from the content's
 * values; the content's SHOW_FIELDS value names the fields that show on the picture.
 */
public class DDComponentBase extends DDComponentLayout {
    /** The content's key of the comma-separated keys of the fields it shows on its picture. */
    public static final String SHOW_FIELDS = "show_fields";

    @InjectByName
    protected View item_root;
    @InjectByName
    protected View indexpic_layout;
    @InjectByName
    protected DDImageView iv_indexpic;
    @InjectByName
    protected DDDividerView item_divider;
    @InjectByName
    protected ViewGroup extend_layout;

    protected DDComponentBean mComponentBean;
    protected DDContentBean mContentBean;
    private int mPosition;
    private int listUIStartPos;
    private final ArrayList<DDIFieldView> extendFields = new ArrayList<DDIFieldView>();
    private final ArrayList<ViewGroup> extendLineContainers = new ArrayList<ViewGroup>();

    public DDComponentBase(Context context, DDModule module, DDListConfig listConfig) {
        super(context, module, listConfig);
    }

    /** Margins, paddings and divider of the row from the list config, and the row's tap. */
    protected void initView() {
        // The list's margins go on holder as padding.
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
                    // Stores false under the entry's url in DDNavigatorSharePreference, then
                    // redraws the entry before it opens.
                    DDNavigatorSharePreference.getSp().edit().putBoolean(getUrl(), false).apply();
                    setNavData();
                }
                // Runs for navigation entries and contents alike.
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
        // Only the start is kept; position is not used here.
        this.listUIStartPos = listUIStartPos;
    }

    @Override
    public void setData(int position, Object data) {
        mPosition = position;
        mComponentBean = (DDComponentBean) data;
        // item may be null; the getters below then return null or "".
        mContentBean = mComponentBean.item;
        setExtendValues();
    }

    /** Fills the extension fields from the content; a line shows when one of its fields does. */
    private void setExtendValues() {
        // Rows are reused for other contents, so every line is reset to the empty visibility
        // before this content's values are set.
        int empty = getVisiablityInThisComponent();
        for (ViewGroup lines : extendLineContainers) {
            for (int i = 0; i < lines.getChildCount(); i++) {
                lines.getChildAt(i).setVisibility(empty);
            }
        }
        // A key the content lacks gives null below.
        Map<String, String> values = new HashMap<String, String>();
        if (mContentBean != null) {
            for (String key : mContentBean.keySet()) {
                values.put(key, mContentBean.getValue(key));
            }
        }
        for (DDIFieldView field : extendFields) {
            DDExtendFeild config = field.getFieldConfig();
            DDExtendUtils.setValue(config, values.get(SHOW_FIELDS), DDExtendUtils.getFieldTextByConfig(config),
                    values.get(config.key), field);
            DDExtendUtils.setViewOnClick(mContext, (View) field, config, values);
        }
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
        // With listUIStartPos 0, no row is a navigation entry.
        return mPosition < listUIStartPos;
    }

    /**
     * Builds the row's extension lines: those over a picture of picWidth by picHeight at its
     * bottom, and those in the item for a content width of contentWidth.
     */
    protected void initCornerViews(int picWidth, int picHeight, int contentWidth, int x) {
        // Only a FrameLayout picture gets lines, since the params passed are FrameLayout params.
        if (indexpic_layout instanceof FrameLayout) {
            addExtendLines(mListConfig.picExtendLines, (ViewGroup) indexpic_layout, DDExtendUtils.INDEXPIC_EXTEND_LAYOUT,
                    picWidth, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        if (extend_layout != null) {
            addExtendLines(mListConfig.extendLines, extend_layout, DDExtendUtils.ORI_EXTEND_LAYOUT, contentWidth,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void addExtendLines(ArrayList<DDExtendLine> lines, ViewGroup parent, String onFather, int width,
            ViewGroup.LayoutParams params) {
        // No lines configured: no container is added.
        if (lines == null || lines.isEmpty()) {
            return;
        }
        ViewGroup container = DDExtendUtils.getExtendLineContainerLayout(mContext, lines, Gravity.BOTTOM, width,
                onFather, getVisiablityInThisComponent(), extendFields, params);
        parent.addView(container);
        // Kept so setExtendValues can reset the container's lines for each content.
        extendLineContainers.add(container);
    }

    protected String getTitle() {
        return getTitle(mContentBean);
    }

    protected String getTitle(DDContentBean bean) {
        // Never null, so callers can set it straight on a TextView.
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
        return mContentBean == null ? null : mContentBean.getUrl();
    }

    protected String getIs_new() {
        return value("is_new");
    }

    protected String getIcon() {
        return mContentBean == null ? null : mContentBean.getIcon();
    }

    protected String getSelected_icon() {
        return mContentBean == null ? null : mContentBean.getSelected_icon();
    }
}
