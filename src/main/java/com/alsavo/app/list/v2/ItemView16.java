/*
 * Lays out one list row as a photo collage: a cover image beside up to two side images from the
 * content's photo list, with an "N+" counter over the second side image when more photos exist.
 * The constructor picks a layout by list style, binds the views by name and computes the row's
 * content width once. setData passes the photo list to initPicView, which sizes and loads each
 * image view for 0, 1, or 2 or more photos. Tapping any image calls go2Gallery with a start index,
 * and go2Gallery hands the content bean to DDController.
 */
package com.alsavo.app.list.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDComponentBase;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.ui.widget.DDTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemView16 extends DDComponentBase {

    /**
     * Photo count at which the counter is shown and the second side image is masked.
     */
    private static final int MAX_SIZE = 3;
    /**
     * Gap between the cover and the side column, and between the two side images, before to320
     * scaling.
     */
    private static final int LINE_WIDTH = 5;
    /**
     * Static, so every instance shares it; each constructor reloads it from resources.
     */
    private static int maskColor;

    @InjectByName
    private DDTextView tv_title;
    @InjectByName
    private TextView tv_count;
    @InjectByName
    private DDImageView iv_indexpic;
    @InjectByName
    private DDImageView iv_pic1;
    @InjectByName
    private DDImageView iv_pic2;

    private float scale;
    /**
     * Content width for a row with photos: screen width less the gap and the horizontal margins
     * and paddings. The cover takes 2/3 of it and the side column 1/3.
     */
    private int width;
    private int height;
    private int lineWidth = 0;
    /**
     * Sum of the left and right margins and item paddings, each scaled with to320.
     */
    private int space;

    /**
     * Indexed by list style; a style outside 0..1 falls back to the first layout.
     */
    private int[] layoutIds = {R.layout.item_16_1, R.layout.item_16_2};

    public ItemView16(Context context, DDModule module, DDListConfig listConfig) {
        super(context, module, listConfig);

        int layoutID = layoutIds[0];
        if (mListConfig.getStyle() >= 0 && mListConfig.getStyle() < layoutIds.length) {
            layoutID = layoutIds[mListConfig.getStyle()];
        }
        // holder must exist before Injection.init2 binds the @InjectByName fields from it, since
        // everything below uses those fields.
        holder = DDUIApplication.getView(mContext, layoutID);
        Injection.init2(this, holder);
        initView();

        tv_title.init(listConfig.title);

        scale = listConfig.indexPic.whScale;
        space = DDScreenUtils.to320(mListConfig.marginRight) + DDScreenUtils.to320(mListConfig.marginLeft) +
                DDScreenUtils.to320(mListConfig.itemPaddingLeft) + DDScreenUtils.to320(mListConfig.itemPaddingRight);
        lineWidth = DDScreenUtils.to320(LINE_WIDTH);
        maskColor = mContext.getResources().getColor(R.color.mask_color);

        // Example: with WIDTH 360, space 50 and lineWidth 10, width is 300.
        width = DDScreenUtils.WIDTH - lineWidth - space;
        initCornerViews(width, height, DDScreenUtils.WIDTH -
                DDScreenUtils.to320(listConfig.marginLeft) - DDScreenUtils.to320(listConfig.marginRight), 0);

        iv_indexpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover opens the first photo; each side image opens the photo it shows (0, 1).
                go2Gallery(0, true);
            }
        });
        iv_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2Gallery(0, true);
            }
        });
        iv_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2Gallery(1, true);
            }
        });
    }

    @Override
    public void setData(int position, Object data) {
        super.setData(position, data);
        List<DDPhotoBean> pics = mContentBean.getPhotos();
        // A row without a photo list is laid out as one with no photos.
        if (pics == null) {
            pics = new ArrayList<DDPhotoBean>();
        }
        if (pics != null) {
            initPicView(pics);
            // Two photos fill the side images, so the counter shows the rest: 5 photos give "3+".
            // Below 3 the text is cleared, so a recycled row shows none.
            if (pics.size() >= MAX_SIZE) {
                tv_count.setText((pics.size() - 2) + "+");
            } else {
                tv_count.setText("");
            }
        }
        tv_title.setValue(getTitle());
    }

    private void initPicView(List<DDPhotoBean> pics) {

        // The radius is leftTopRadius truncated to int with no to320 scaling, or 0 when indexPic
        // is missing.
        Transformation<Bitmap> bitmapTransformation = DDImageLoader.getCornerTransform(mContext,
                mListConfig.indexPic == null ? 0 : (int) mListConfig.indexPic.leftTopRadius);

        iv_pic1.setVisibility(View.VISIBLE);
        iv_pic2.setVisibility(View.VISIBLE);
        iv_indexpic.setVisibility(View.VISIBLE);

        int w1_1 = 0, h1_1 = 0;
        int w1_2 = 0, h1_2 = 0;
        int w2, h2;
        boolean needPic1 = false;
        boolean needPic2 = false;
        int countViewW = width;
        int countViewH = height;
        // No photos: the cover alone spans WIDTH - space, the full content width with no gap, and
        // its height is that width times scale.
        if (pics.size() == 0) {
            countViewW = DDScreenUtils.WIDTH - space;
            countViewH = (int) (countViewW * scale);
            w2 = countViewW;
            h2 = countViewH;
            iv_pic1.setVisibility(View.GONE);
            iv_pic2.setVisibility(View.GONE);
            iv_indexpic.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.GONE);
        } else if (pics.size() == 1) {
            countViewW = countViewW * 2 / 3;
            countViewH = (int) (countViewW * scale);
            w2 = countViewW;
            h2 = countViewH;
            w1_1 = width * 1 / 3;
            h1_1 = countViewH;
            needPic1 = true;
            iv_pic1.setVisibility(View.VISIBLE);
            iv_pic2.setVisibility(View.GONE);
            iv_indexpic.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.GONE);
        } else {
            countViewW = countViewW * 2 / 3;
            countViewH = (int) (countViewW * scale);
            w2 = countViewW;
            h2 = countViewH;
            w1_1 = width * 1 / 3;
            h1_1 = (countViewH - lineWidth) / 2;
            w1_2 = w1_1;
            h1_2 = h1_1;
            needPic1 = true;
            needPic2 = true;
            iv_pic1.setVisibility(View.VISIBLE);
            iv_pic2.setVisibility(View.VISIBLE);
            iv_indexpic.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_indexpic.getLayoutParams();
        lp.width = w2;
        lp.height = h2;
        iv_indexpic.setLayoutParams(lp);
        if (needPic1) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) iv_pic1.getLayoutParams();
            lp1.width = w1_1;
            lp1.height = h1_1;
            iv_pic1.setLayoutParams(lp1);
        }
        if (needPic2) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) iv_pic2.getLayoutParams();
            lp1.width = w1_2;
            lp1.height = h1_2;
            iv_pic2.setLayoutParams(lp1);
            // tv_count takes pic2's params, so the counter covers the second side image exactly.
            tv_count.setLayoutParams(lp1);
        }

        // The cover comes from getCover, not from the photo list, and its URL is requested at the
        // view's size. A missing cover loads an empty URL.
        DDImage ddImage = getCover();
        String indexpic = ddImage == null ? "" : ddImage.getImageUrl(w2, h2);
        DDImageLoader.loadImage(mContext, indexpic, iv_indexpic, bitmapTransformation);

        if (needPic1) {
            // The side images show the first two photos, matching the indices their click
            // listeners pass to go2Gallery.
            DDImage ddPic1 = pics.get(0);
            indexpic = ddPic1 == null ? "" : ddPic1.getImageUrl(w1_1, h1_1);
            DDImageLoader.loadImage(mContext, indexpic, iv_pic1, bitmapTransformation);
        }
        if (needPic2) {
            DDImage ddPic2 = pics.get(1);
            indexpic = ddPic2 == null ? "" : ddPic2.getImageUrl(w1_1, h1_1);
            DDImageLoader.loadImage(mContext, indexpic, iv_pic2, bitmapTransformation);

            // The mask is cleared for fewer photos, so a recycled view that had 3 or more drops it.
            if (pics.size() >= MAX_SIZE) {
                iv_pic2.setColorFilter(maskColor);
            } else {
                iv_pic2.clearColorFilter();
            }
        }
    }

    /**
     * Puts the content bean, its indexpic value, the start index and the pictures-only flag into a
     * map for DDController.switchWidow, together with this row's component bean and module. Every
     * caller here passes true for isOnlyShowPic.
     */
    private void go2Gallery(int curIndex, boolean isOnlyShowPic) {
        HashMap<String, Object> extraParams = new HashMap<>();
        extraParams.put("contentBean", mContentBean);
        extraParams.put("indexpic", getContentValue(mContentBean, "indexpic"));
        extraParams.put("curIndex", curIndex);
        extraParams.put("isOnlyShowPic", isOnlyShowPic);
        DDController.switchWidow(mContext, mComponentBean, mModule, extraParams);
    }
}
