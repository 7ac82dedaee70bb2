/*
 * Shows up to nine photos in a grid of at most three rows and three columns, with a count label on
 * the ninth cell when there are more than nine photos. setImagesData clears the children, picks
 * the grid shape from the photo count and adds nine image views; layoutChildrenView then sizes the
 * grid, positions each cell and loads its image, and needs layout params to be set already. Cell
 * size comes from the config's valueSize, and tapping a picture opens a photo browser at that
 * index.
 */
package com.alsavo.ui.extend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.alsavo.commons.config.DDExtendFeild;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDPhotoBean;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.HashMap;
import java.util.List;

public class NineGridlayout extends RelativeLayout {
    private List<DDPhotoBean> listData;

    private int picSize;

    private int columns;

    private int rows;
    // 默认单个图片的间距
    private int gap = DDScreenUtils.dpToPx(5);
    // 数字标签view
    private TextView mCountTv;
    /**
     * Label size in dp; dpToPx converts it when the label is placed in the bottom-right corner of
     * the ninth cell.
     */
    private int mCountTvWidth = 40;
    private int mCountTvHeight = 18;

    /**
     * Total number of photos passed in, which can exceed nine; it decides the single-photo size
     * and the label text.
     */
    private int newViewCount;
    private DDExtendFeild mFieldConfig;

    public NineGridlayout(Context context, DDExtendFeild fieldConfig) {
        super(context);
        mFieldConfig = fieldConfig;
        initCountTv(getContext());
        initPic(getContext());
    }

    private void initPic(Context context) {
        // valueSize must parse as an integer, or the constructor throws.
        picSize = DDScreenUtils.to320(Integer.parseInt(mFieldConfig.valueSize));
    }

    private void initCountTv(Context context) {
        mCountTv = new TextView(context);
        mCountTv.setPadding(5, 5, 5, 5);
        mCountTv.setTextSize(10);
        mCountTv.setTextColor(Color.parseColor("#ffffff"));
        mCountTv.setGravity(Gravity.CENTER);
        mCountTv.setBackgroundColor(Color.parseColor("#000000"));
        mCountTv.getBackground().setAlpha(204);// 0.8 * 255
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children get their positions directly in layoutChildrenView, so the standard layout pass
     * places nothing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** 调节大小 */
    private void layoutChildrenView() {
        int childrenCount = newViewCount;
        int singleWidth;
        int singleHeight;
        // A single photo gets a cell twice as wide and three times as tall as picSize, e.g.
        // picSize 100 gives 200 by 300.
        if (childrenCount == 1) {
            singleWidth = picSize * 2;
            singleHeight = picSize * 3;
        } else {
            singleWidth = picSize;
            singleHeight = picSize;
        }
        // 确定自己的宽高
        ViewGroup.LayoutParams params = getLayoutParams();
        // E.g. 2 rows, 3 columns, picSize 100 and gap 10 give height 210 and width 320.
        params.height = (rows * singleHeight) + (gap * (rows - 1));
        params.width = (columns * singleWidth) + (gap * (columns - 1));
        setLayoutParams(params);
        // 摆放图片
        if (childrenCount > 9) {
            childrenCount = 9;
        } else {
            childrenCount = listData.size();
        }

        for (int i = 0; i < childrenCount; i++) {
            ImageView childrenView = null;
            // The photo bean's toString() is used as the image URL, loaded with corners rounded by
            // the scaled picCornerRadius.
            if (getChildAt(i) instanceof ImageView) {
                childrenView = (ImageView) getChildAt(i);
                String imgUrl = listData.get(i).toString();
                // 圆角变换
                Transformation<Bitmap> transform = DDImageLoader.getCornerTransform(getContext(),
                        DDScreenUtils.to320(mFieldConfig.picCornerRadius));
                DDImageLoader.loadImage(getContext(), imgUrl, childrenView, transform);
            }
            // With 3 columns, index 4 is row 1, column 1, so left = gap + singleWidth and top =
            // gap + singleHeight.
            int[] position = findPosition(i);
            int left = (gap + singleWidth) * position[1];
            int top = (gap + singleHeight) * position[0];

            int right = left + singleWidth;
            int bottom = top + singleHeight;

            if (childrenView != null) {
                childrenView.layout(left, top, right, bottom);
            }
            // Only the ninth cell gets the label; removing and re-adding it makes it the last
            // child, drawn above the images in that cell's bottom-right corner.
            if (i == 8) {
                mCountTv.setText("共" + newViewCount + "张");
                removeView(mCountTv);
                addView(mCountTv);
                mCountTv.layout(left + singleWidth - DDScreenUtils.dpToPx(mCountTvWidth),
                        top + singleHeight - DDScreenUtils.dpToPx(mCountTvHeight), right, bottom);
            }
            // This runs on every pass of the loop, but the result depends only on the total: the
            // label is visible only for more than nine photos.
            if (newViewCount > 9) {
                mCountTv.setVisibility(View.VISIBLE);
            } else {
                mCountTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Scans row by row for the cell where row * columns + column equals childNum; break leaves
     * only the inner loop, and an index outside the grid gives row 0, column 0.
     */
    private int[] findPosition(int childNum) {
        int[] position = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if ((i * columns) + j == childNum) {
                    position[0] = i;// 行
                    position[1] = j;// 列
                    break;
                }
            }
        }
        return position;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setImagesData(final List<DDPhotoBean> lists) {
        // 无数据不显示
        removeAllViews();
        // A null or empty list leaves no children and a count of 0.
        newViewCount = (lists == null) ? 0 : lists.size();
        if ((lists == null) || (lists.isEmpty())) {
            return;
        }
        // 初始化九宫格
        int viewCount;
        if (lists.size() > 9) {
            viewCount = 9;
        } else {
            viewCount = lists.size();
        }
        // 计算行数列数
        generateChildrenLayout(viewCount);
        // 生成子控件
        for (int i = 0; i < 9; i++) {
            ImageView iv = generateImageView(i);
            addView(iv, generateDefaultLayoutParams());
        }

        // listData must be set before layoutChildrenView, which reads it.
        this.listData = lists;

        layoutChildrenView();
    }

    /**
     * E.g. 2 photos give 1x2, 4 give 2x2, 5 or 6 give 2x3, and 7 to 9 give 3x3.
     */
    private void generateChildrenLayout(int length) {
        if (length <= 3) {
            rows = 1;
            columns = length;
        } else if (length <= 6) {
            rows = 2;
            columns = 3;
            if (length == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }
    }

    private ImageView generateImageView(int position) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The listener captures this view's grid index, so a tap opens the browser at that photo.
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                picBrowser(position);
            }
        });
        return iv;
    }

    private void picBrowser(int curIndex) {
        // The browser receives the whole photo list, not only the nine shown, plus the tapped
        // index and a pictures-only flag.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("photos", listData);
        extra.put("curIndex", curIndex);
        extra.put("isOnlyShowPic", true);
        DDController.switchWindow(getContext(), extra);
    }
}
