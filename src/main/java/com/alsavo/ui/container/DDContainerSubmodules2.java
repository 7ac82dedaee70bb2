/*
 * Shows sub-pages in a DDViewPager under a DDPagerTabStrip, with the titles and page beans taken
 * from a component fetched by loadComponentData. getContentView picks the layout by column style,
 * wires the strip to the pager and starts loadData. The onCache and onSuccess callbacks refill
 * cmpItemsList and titleList; initConfig then styles or hides the strip before the adapter and the
 * strip are both notified. getAllFixedTopViewHeight gives sub-pages the top space taken by the
 * action bar and, in style 0, by the strip.
 */
package com.alsavo.ui.container;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.commons.config.DDColumn;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.interfaces.IFixedViewHeight;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.tab.DDPagerTabStrip;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDThemeColorUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.widget.DDCoverLayer;
import com.alsavo.ui.widget.DDViewPager;

import java.util.ArrayList;
import java.util.List;

public class DDContainerSubmodules2<T> extends DDContainerBase implements
		DataLoadListener<T>, IFixedViewHeight {
	protected DDPagerTabStrip columns_view;
	protected DDViewPager pager_view;
	protected DDCoverLayer coverlayer_layout;
	/**
	 * Column settings kept from listConfig, read again by initConfig and getAllFixedTopViewHeight.
	 */
	protected DDColumn column;
	protected FragmentPagerAdapter adapter;

	private List<DDComponentBean> cmpItemsList = new ArrayList<DDComponentBean>();
	private List<String> titleList = new ArrayList<String>();
	private View root_view = null;
	/**
	 * Set by initConfig: true when the last load produced no titles.
	 */
	boolean isNoneColumn = false;

	@Override
	protected String getContainerType() {
		return "submodules_container";
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		column = listConfig.column;
		if (column.style == 0) {
			root_view = inflater.inflate(R.layout.dd_container_submodules2_1, null);
		} else {
			root_view = inflater.inflate(R.layout.dd_container_submodules2_2, null);
		}
		if (!isByModuleProtocolOpen) {
			int paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
			root_view.setPadding(0, 0, 0, paddingBottom);
		}
		coverlayer_layout = (DDCoverLayer) root_view.findViewById(R.id.coverlayer_layout);
		columns_view = (DDPagerTabStrip) root_view.findViewById(R.id.columns_view);
		// In style 0 the strip gets a top margin equal to the action bar height, so it sits just
		// below the bar; the cast requires FrameLayout parameters on the strip.
		if (column.style == 0) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) columns_view.getLayoutParams();
			params.topMargin = actionBar.getBarHeight();
			columns_view.setLayoutParams(params);
		}
		pager_view = (DDViewPager) root_view.findViewById(R.id.pager_view);
		adapter = new SubModulesAdapter(getChildFragmentManager());
		pager_view.setAdapter(adapter);
		columns_view.setViewPager(pager_view);

		// Retries the load from the empty and failure covers.
		View.OnClickListener reloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		};
		if (listConfig != null) {
			loadData();
		}
		coverlayer_layout.setProgressBarColor(DDThemeColorUtils
				.getThemeColor(module));
		coverlayer_layout.setEmptyClickListener(reloadListener);
		coverlayer_layout.setFailureClickLisntener(reloadListener);
		return root_view;
	}

	/**
	 * With no titles the strip is hidden, which also drops its height from
	 * getAllFixedTopViewHeight. Otherwise it takes the column's indicator style and color,
	 * background, scaled height, tab padding, text size and color, and it stretches its tabs when
	 * isSplit is set. The pager's top padding is applied on every call.
	 */
	private void initConfig() {
		if (titleList.size() == 0) {
			isNoneColumn = true;
			columns_view.setVisibility(View.GONE);
		} else {
			isNoneColumn = false;
			columns_view.setVisibility(View.VISIBLE);
			columns_view.setIndicatorStyle(column.cursorType);
			columns_view.setBackgroundDrawable(column.bg.getDrawable(mContext));
			columns_view.setIndicatorColor(column.cursorColor.getColor());
			FrameLayout.LayoutParams lpColumns = (FrameLayout.LayoutParams) columns_view.getLayoutParams();
			lpColumns.height = DDScreenUtils.to320(column.height);
			columns_view.setLayoutParams(lpColumns);
			columns_view.setShouldExpand(column.isSplit);
			columns_view.setTabPadding(DDScreenUtils.to320(column.space));
			columns_view.setTextSize(column.textSize);
			columns_view.setTabTextColor(column.getTextColor());
		}
		if (module != null) {
			pager_view.setPadding(0,
					DDScreenUtils.to320(module.listPaddingTop), 0, 0);
		}
	}

	private void loadData() {
		coverlayer_layout.showLoading();
		loadComponentData(String.valueOf(component.id), component,
				null, new ObjectRCB<DDComponentBean>() {
					@Override
					public void onSuccess(DDComponentBean t) {
						if (activityIsNULL()) {
							return;
						}
						// Each group overwrites cmpItemsList and clears titleList, so only the
						// last group sets the pages and titles.
						for (int i = 0; i < t.cmpItems.size(); i++) {
							cmpItemsList = t.cmpItems.get(i).cmpItems;
							titleList.clear();
							for (int j = 0; j < cmpItemsList.size(); j++) {
								titleList.add(cmpItemsList.get(j).getItem()
										.getValue("title"));
							}
						}
						initConfig();
						coverlayer_layout.hideAll();
						// On a nonzero count both the adapter and the strip are notified, which
						// keeps tab labels in step with the pages.
						if (t.getCount() == 0) {
							DDToast.showToast(mContext, "没有更多数据");
						} else {
							adapter.notifyDataSetChanged();
							columns_view.notifyDataSetChanged();
						}
						// adapter.getCount is the size of titleList, so an empty title list shows
						// the empty cover even when the bean's count is not zero.
						if (adapter.getCount() == 0) {
							coverlayer_layout.showEmpty();
						}
					}

					@Override
					public void onError(NetCode code) {
						if (activityIsNULL()) {
							return;
						}
						DDToast.showToast(mContext, code.msg);
						coverlayer_layout.hideAll();
						// A failed load keeps pages from an earlier load and shows the failure
						// cover only when there are none.
						if (adapter.getCount() == 0) {
							coverlayer_layout.showFailure();
						}
					}

					@Override
					public void onCache(DDComponentBean t) {
						// Cached data takes the same path as onSuccess; a null bean or a gone
						// activity shows the failure cover.
						super.onCache(t);
						if (!activityIsNULL() && t != null) {
							coverlayer_layout.hideAll();
							for (int i = 0; i < t.cmpItems.size(); i++) {
								cmpItemsList = t.cmpItems.get(i).cmpItems;
								// Clearing inside the outer loop keeps only the last group's
								// titles, to match cmpItemsList.
								titleList.clear();
								for (int j = 0; j < cmpItemsList.size(); j++) {
									titleList.add(cmpItemsList.get(j).getItem()
											.getValue("title"));
								}
							}
							initConfig();
							if (t.getCount() == 0) {
								DDToast.showToast(mContext, "没有更多数据");
							} else {
								adapter.notifyDataSetChanged();
								columns_view.notifyDataSetChanged();
							}
							if (adapter.getCount() == 0) {
								coverlayer_layout.showEmpty();
							}
						} else {
							coverlayer_layout.showFailure();
						}
					}
				});
	}

	@Override
	public void onLoadData(T listView, boolean isRefresh) {
	}

	class SubModulesAdapter extends FragmentPagerAdapter {
		FragmentManager fm;
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();

		public SubModulesAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public SubModulesAdapter(FragmentManager fm, Context context) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// get params and creat Subcomponent
			DDComponentBean bean = cmpItemsList.get(position);
			String url = bean.getItem().getValue("url");
			Fragment fragment = DDUri.getFragmentByUri(Uri.parse(url), true);
			Bundle args = fragment.getArguments();// 该模块自己的参数
			if (args != null) {
				args.putInt("father_fixed_view_height",
						getAllFixedTopViewHeight());
				fragment.setArguments(args);
			}
			return fragment;
		}

		/**
		 * POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
		 * so the pages are rebuilt after a reload.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab labels come from titleList at the same position as the page.
			return titleList.get(position).toString();
		}

		@Override
		public int getCount() {
			// A null titleList counts as zero pages.
			return titleList == null ? 0 : titleList.size();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	/**
	 * The strip's scaled column height is added only in style 0 and only while the strip is not
	 * GONE. Example: a 48-pixel bar with a visible style 0 strip that scales to 40 gives 88; with
	 * no titles the strip is GONE and the result is 48.
	 */
	@Override
	public int getAllFixedTopViewHeight() {
		int actionbarHeight = actionBar.getBarHeight();
		int columnHeight = 0;
		if (columns_view.getVisibility() != View.GONE) {
			if (column.style == 0) {
				columnHeight = DDScreenUtils.to320(column.height);
			}
		}
		return actionbarHeight + columnHeight;
	}
}
