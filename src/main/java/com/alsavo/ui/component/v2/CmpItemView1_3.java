/*
 * Binds one row into the cmp_item_1_3 layout: a title, a summary and an optional index picture.
 * The constructor runs initViewStyle once to inflate the layout, style both text views from
 * mListConfig, and record the picture size and visibility flags. setData then routes navigation
 * entries to setNavData and content items to setListUiData by isNavComponent(). Those flags and
 * sizes are read on every bind, so they must be set by styling first.
 */
package com.alsavo.ui.component.v2;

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

public class CmpItemView1_3 extends DDComponentBase {
	@InjectByName
	private DDTextView tv_title;
	@InjectByName
	private DDTextView tv_summary;
	@InjectByName
	private ViewStub iv_new;

	private int picWidth;
	private int picHeight;
	/**
	 * Taken from the indexPic config. While false, setListUiData never changes the picture, which
	 * keeps the GONE from styling.
	 */
	private boolean indexPicVisiable;
	/**
	 * Used only with the picture enabled: when false, rows lacking a cover URL get no picture
	 * rather than an empty URL load.
	 */
	private boolean defaultIsVisiable;

	public CmpItemView1_3(Context context, DDModule ddModule, DDListConfig listConfig) {
		super(context, ddModule, listConfig);
		initViewStyle();
	}

	@Override
	protected void initViewStyle() {
		if (holder == null) {
			holder = DDUIApplication.getView(mContext, R.layout.cmp_item_1_3);
			Injection.init2(this, holder);
		}
		initView();

		// 初始化标题的样式
		tv_title.init(mListConfig.title);
		// 初始化内容的样式
		tv_summary.init(mListConfig.brief);

		// 初始化小图的样式
		indexPicVisiable = mListConfig.indexPic.isVisiable;
		// mListConfig.indexPic is read unchecked here and on the line above, so it must be present
		// when styling.
		defaultIsVisiable = mListConfig.indexPic.defaultIsVisiable;
		if (indexPicVisiable) {
			// Both are scaled by to320. If the picture is disabled they stay 0, which later
			// reaches initCornerViews and getImageUrl.
			picWidth = DDScreenUtils.to320(mListConfig.indexPic.width);
			picHeight = DDScreenUtils.to320(mListConfig.indexPic.height);
			indexpic_layout.setVisibility(View.VISIBLE);
			// The cast holds only while indexpic_layout sits directly in a LinearLayout in
			// cmp_item_1_3.
			LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) indexpic_layout.getLayoutParams();
			imgParams.width = picWidth;
			imgParams.height = picHeight;
			indexpic_layout.setLayoutParams(imgParams);
		} else {
			indexpic_layout.setVisibility(View.GONE);
		}

		// The third value is getWidth() less both scaled margins; for example 720 - 20 - 20 = 680.
		initCornerViews(picWidth, picHeight, getWidth() - DDScreenUtils.to320(mListConfig.marginLeft) - DDScreenUtils.to320(mListConfig.marginRight), 0);
	}

	@Override
	protected int[] initMargins() {
		// 不需要,返回0
		return new int[] { 0, 0, 0, 0 };
	}

	@Override
	public void setData(int position, Object contentBean) {
		// Must run before binding, as the bind methods read the just-given item through
		// mContentBean and the base getters.
		super.setData(position, contentBean);
		if (isNavComponent()) {
			setNavData();
		} else {
			setListUiData();
		}
	}

	/**
	 * 显示列表数据
	 */
	@Override
	public void setListUiData() {
		// a content row shows no badge, also in a view that showed a navigation row's
		if (iv_new != null) {
			iv_new.setVisibility(View.GONE);
		}
		// 标题
		tv_title.setValue(getTitle(mContentBean));
		// 内容
		tv_summary.setValue("");

		// An empty string marks a missing cover. The URL is requested at picWidth by picHeight.
		String url = "";
		DDImage cover = getCover();
		if (cover != null) {
			url = cover.getImageUrl(picWidth, picHeight);
		}
		// indexPic控制为false,不显示indexpic;为true时，根据defaultIsVisivle判断，为true图片为空时，显示默认的indexPic,为false
		// 图片为空时，indexPic不显示。
		if (indexPicVisiable && !defaultIsVisiable && TextUtils.isEmpty(url)) {
			// Example: the picture is enabled, defaultIsVisiable is false and getCover() is null,
			// so url is "" and the picture is hidden.
			indexpic_layout.setVisibility(View.GONE);
		} else {
			if (indexPicVisiable) {
				// Visibility is restored because this view may have hidden the picture for a
				// previous item.
				indexpic_layout.setVisibility(View.VISIBLE);
				// The radius is the scaled leftTopRadius, or 0 without an indexPic config.
				Transformation<Bitmap> transform = DDImageLoader.getCornerTransform(mContext, mListConfig.indexPic != null ? DDScreenUtils.to320(mListConfig.indexPic.leftTopRadius) : 0);
				DDImageLoader.loadImage(mContext, url, iv_indexpic, transform);
			}
		}
	}

	/**
	 * 普通模块：显示标题、描述、new标签和图标
	 */
	@Override
	public void setNavData() {
		// title
		tv_title.setValue(getNavTitle());
		// 内容
		tv_summary.setValue(getDescription());

		// 根据记录的点击状态显示new标签
		boolean is_new = DDNavigatorSharePreference.getSp().getBoolean(getUrl(), true);
		// getBoolean defaults to true when no value is stored under getUrl(), so the badge follows
		// getIs_new() until false is saved. Only the exact string "true" shows it, and null hides
		// it.
		if ("true".equals(getIs_new()) && is_new) {
			if (iv_new != null) {
				// Making the stub visible inflates its layout the first time; GONE on an
				// uninflated stub inflates nothing.
				iv_new.setVisibility(View.VISIBLE);
			}
		} else {
			if (iv_new != null) {
				iv_new.setVisibility(View.GONE);
			}
		}
		// 图标
		Transformation<Bitmap> transform = DDImageLoader.getCornerTransform(mContext, mListConfig.indexPic != null ? DDScreenUtils.to320(mListConfig.indexPic.leftTopRadius) : 0);
		// Passes getIcon() and getSelected_icon() together, with the same corner-radius fallback
		// as content rows.
		DDImageLoader.loadImage(mContext, getIcon(), getSelected_icon(), iv_indexpic, transform);
	}
}
