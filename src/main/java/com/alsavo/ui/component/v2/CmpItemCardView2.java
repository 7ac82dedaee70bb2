/*
 * Shows one content item as a title-only card in the cmp_item_card_2 layout, with the title styled
 * by mListConfig.title. Construction inflates, injects and sizes the views once through
 * initViewStyle. Each setData call then writes the item's title.
 */
package com.alsavo.ui.component.v2;

import android.content.Context;
import android.view.View;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.R;
import com.alsavo.ui.container.DDComponentBase;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.InjectByName;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDTextView;
import com.alsavo.utils.DDUtil;

public class CmpItemCardView2 extends DDComponentBase {
	private int picWidth;
	private int picHeight;
	private int cWidth;

	private int[] layoutIds = new int[] { R.layout.cmp_item_card_2 };
	@InjectByName
	private DDTextView tv_title;

	public CmpItemCardView2(Context context, DDModule ddModule, DDListConfig listConfig) {
		super(context, ddModule, listConfig);
		// Runs after super() returns, so layoutIds, filled by its field initializer, already holds
		// the layout to inflate.
		initViewStyle();
	}

	@Override
	protected void initViewStyle() {
		if (holder == null) {
			holder = DDUIApplication.getView(mContext, layoutIds[0]);
			// Injected fields exist only after this runs on first inflation; tv_title is styled
			// just below.
			Injection.init2(this, holder);
		}

		initView();

		// 初始化标题
		tv_title.setVisibility(View.VISIBLE);
		tv_title.init(mListConfig.title);

		// 设置图片的宽高
		cWidth = getWidth() - DDScreenUtils.to320(DDUtil.parseInt(mListConfig.marginLeft) + DDUtil.parseInt(mListConfig.marginRight));
		// cWidth is the component width less the side margins, and picWidth also drops the item
		// paddings. Each pair is parsed and summed before a single to320 scaling. Example: a width
		// of 720, with margins scaling to 40 and paddings to 20, gives cWidth 680 and picWidth
		// 660.
		picWidth = cWidth
				- DDScreenUtils.to320(DDUtil.parseInt(mListConfig.itemPaddingLeft) + DDUtil.parseInt(mListConfig.itemPaddingRight));
		// No picture height is set, so 0 goes to initCornerViews.
		picHeight = 0;
		initCornerViews(picWidth, picHeight, cWidth, 0);
	}

	public void setDividerVisiable(int visiability) {
		if (item_divider != null) {
			item_divider.setVisibility(visiability);
			// Restyles the line from mListConfig.divider each time; this is a no-op when the
			// layout has no item_divider.
			item_divider.initHorizontalLine(mListConfig.divider);
		}
	}

	@Override
	public void setData(int position, Object contentBean) {
		// Base setData first, since setListUiData reads the newly set mContentBean.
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
	public void setListUiData() { // 标题
		tv_title.setValue(getTitle(mContentBean));
	}

}
