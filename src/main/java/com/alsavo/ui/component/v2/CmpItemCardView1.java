/*
 * Shows one content item as a full-width card in the cmp_item_card_1 layout: a picture half as
 * tall as the component is wide, and a white centered title. The constructor runs initViewStyle
 * once to inflate, inject and size the views. Each later setData call then loads the cover image
 * and the title through setListUiData, using the picture size fixed during styling.
 */
package com.alsavo.ui.component.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.load.Transformation;
import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDComponentBase;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDImageView;
import com.alsavo.ui.widget.DDTextView;

public class CmpItemCardView1 extends DDComponentBase {
	private int picWidth;
	private int picHeight;
	private int cWidth;

	private int[] layoutIds = new int[] { R.layout.cmp_item_card_1 };
	@InjectByName
	private DDTextView tv_title;
	@InjectByName
	private DDImageView iv_indexpic;

	public CmpItemCardView1(Context context, DDModule ddModule, DDListConfig listConfig) {
		super(context, ddModule, listConfig);
		// Called after super() returns, because layoutIds is filled by its field initializer only
		// then and is needed for inflation.
		initViewStyle();
	}

	@Override
	protected void initViewStyle() {
		if (holder == null) {
			holder = DDUIApplication.getView(mContext, layoutIds[0]);
			// Injection only runs when the layout is first inflated here, and tv_title is used
			// right below, so this step must come before the styling.
			Injection.init2(this, holder);
		}
		initView();

		if (item_root != null) {
			item_root.setPadding(0, 0, 0, 0);
		}

		tv_title.setTextColor(Color.WHITE);// 白色
		tv_title.setTextSize(18);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setGravity(Gravity.CENTER);
		
		// 设置图片的宽高
		cWidth = getWidth();
		picWidth = cWidth;
		// Example: a width of 720 gives a 720 x 360 picture; these full-width values are also the
		// size requested from the cover URL.
		picHeight = (int) (picWidth * .5);
		indexpic_layout.setVisibility(View.VISIBLE);
		// The cast requires indexpic_layout's parent in this layout to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indexpic_layout.getLayoutParams();
		// Only the displayed width drops the scaled side margins; the height stays at half the
		// full width. So with each margin scaling to 20, the box is 680 x 360.
		params.width = picWidth - DDScreenUtils.to320(mListConfig.marginLeft) - DDScreenUtils.to320(mListConfig.marginRight);
		params.height = picHeight;
		indexpic_layout.setLayoutParams(params);
	}

	public void setDividerVisiable(int visiability) {
		if (item_divider != null) {
			item_divider.setVisibility(visiability);
			// Restyles the line from mListConfig.divider on every call; nothing happens when the
			// layout has no item_divider.
			item_divider.initHorizontalLine(mListConfig.divider);
		}
	}

	@Override
	public void setData(int position, Object contentBean) {
		// Base setData goes first because setListUiData reads the new mContentBean and getCover().
		super.setData(position, contentBean);
		setListUiData();
	}

	@Override
	protected int[] initMargins() {
		return new int[] { 0, 0, 0, 0 };
	}

	@Override
	public int getVisiablityInThisComponent() {
		return View.INVISIBLE;
	}

	@Override
	public void setListUiData() { // 图片
		// The corner radius falls back to 0 when the list config has no indexPic.
		Transformation<Bitmap> transform = DDImageLoader.getCornerTransform(mContext, mListConfig.indexPic == null ? 0 : DDScreenUtils.to320(mListConfig.indexPic.leftTopRadius));
		DDImage cover = getCover();
		// A missing cover yields an empty URL, which is still handed to the loader.
		String url = cover == null ? "" : cover.getImageUrl(picWidth, picHeight);
		DDImageLoader.loadImage(mContext, url, iv_indexpic, transform);
		
		// 标题
		tv_title.setText(getTitle(mContentBean));
	}

}
