/*
 * Binds one list or navigation row with a title, a summary and an optional cover box, inflated
 * from cmp_item_1_1. The constructor runs initViewStyle, which inflates and binds the views once
 * and sizes the cover box from the list config. setData then fills the row through setNavData for
 * navigation components, or through setListUiData otherwise.
 */
package com.alsavo.app.list.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.bumptech.glide.load.Transformation;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDComponentBase;
import com.alsavo.ui.context.DDNavigatorSharePreference;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDTextView;

public class ItemView1_1 extends DDComponentBase {
    @InjectByName
    private DDTextView tv_title;
    @InjectByName
    private DDTextView tv_summary;
    @InjectByName
    private ViewStub iv_new;

    private int picWidth;
    private int picHeight;
    /**
     * Both flags are false when the config has no indexPic, and picWidth and picHeight then stay
     * 0.
     */
    private boolean indexPicVisiable;
    private boolean defaultIsVisiable;

    public ItemView1_1(Context context, DDModule module, DDListConfig listConfig) {
        super(context, module, listConfig);

        initViewStyle();
    }

    @Override
    protected void initViewStyle() {
        // Inflation and binding happen only while holder is null, so a repeat call restyles the
        // existing views instead of replacing them.
        if (holder == null) {
            holder = DDUIApplication.getView(mContext, R.layout.cmp_item_1_1);
            Injection.init2(this, holder);
        }
        initView();

        tv_title.init(mListConfig.title);

        tv_summary.init(mListConfig.brief);

        indexPicVisiable = mListConfig.indexPic == null ? false : mListConfig.indexPic.isVisiable;
        defaultIsVisiable = mListConfig.indexPic == null ? false : mListConfig.indexPic.defaultIsVisiable;

        // The box is sized once here from the to320-scaled config width and height; setListUiData
        // only toggles its visibility.
        if (indexPicVisiable) {
            picWidth = DDScreenUtils.to320(mListConfig.indexPic.width);
            picHeight = DDScreenUtils.to320(mListConfig.indexPic.height);
            indexpic_layout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indexpic_layout.getLayoutParams();
            params.width = picWidth;
            params.height = picHeight;
            indexpic_layout.setLayoutParams(params);
        } else {
            indexpic_layout.setVisibility(View.GONE);
        }

        // The available width passed on is getWidth() less the to320-scaled left and right
        // margins.
        initCornerViews(picWidth, picHeight,
                getWidth() - DDScreenUtils.to320(mListConfig.marginLeft) - DDScreenUtils.to320(mListConfig.marginRight), 0);
    }

    @Override
    public void setData(int position, Object data) {
        super.setData(position, data);

        if (isNavComponent()) {
            setNavData();
        } else {
            setListUiData();
        }
    }

    @Override
    public void setListUiData() {
        tv_title.setValue(getTitle(mContentBean));
        tv_summary.setValue("");

        DDImage ddImage = getCover();
        String indexpic = ddImage == null ? "" : ddImage.getImageUrl(picWidth, picHeight);
        // With no cover URL the box hides unless defaultIsVisiable is set; in that case it stays
        // and the empty URL is loaded. The else branch shows the box again, which a recycled row
        // hidden earlier needs. When indexPicVisiable is false nothing runs here and the box stays
        // gone.
        if (indexPicVisiable && !defaultIsVisiable && TextUtils.isEmpty(indexpic)) {
            indexpic_layout.setVisibility(View.GONE);
        } else if (indexPicVisiable) {
            indexpic_layout.setVisibility(View.VISIBLE);
            Transformation<Bitmap> transformation = DDImageLoader.getCornerTransform(mContext,
                    mListConfig.indexPic != null ? DDScreenUtils.to320(mListConfig.indexPic.leftTopRadius) : 0);

            DDImageLoader.loadImage(mContext, indexpic, iv_indexpic, transformation);
        }
    }

    @Override
    public void setNavData() {
        tv_title.setValue(getNavTitle());
        tv_summary.setValue(getDescription());

        // The badge shows only when the item's is_new is the string "true" and the preference
        // stored under its URL is true, which is the default when nothing is stored.
        boolean is_new = DDNavigatorSharePreference.getSp().getBoolean(getUrl(), true);
        if ("true".equals(getIs_new()) && is_new) {
            // Making a ViewStub visible inflates its layout on first use.
            if (iv_new != null) {
                iv_new.setVisibility(View.VISIBLE);
            }
        } else {
            if (iv_new != null) {
                iv_new.setVisibility(View.GONE);
            }
        }

        Transformation<Bitmap> transformation = DDImageLoader.getCornerTransform(mContext,
                mListConfig.indexPic != null ? DDScreenUtils.to320(mListConfig.indexPic.leftTopRadius) : 0);
        // Loads the icon along with the selected icon, rounded by the to320-scaled leftTopRadius.
        DDImageLoader.loadImage(mContext, getIcon(), getSelected_icon(), iv_indexpic, transformation);
    }
}
