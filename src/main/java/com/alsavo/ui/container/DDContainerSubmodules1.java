/*
 * Shows sub-pages, each a fragment built from a URI, under a segmented tab control whose labels
 * come from a component fetched by loadComponentData. getContentView chooses the layout from the
 * column style, links the tab control to a ViewPager and starts loadData when a list config is
 * present. The onCache and onSuccess callbacks refill cmpItemsList and titleList, which
 * SubModulesAdapter reads, and then initConfig styles the tabs. The cover layer shows loading,
 * empty and failure states, and a tap on the empty or failure cover reloads. The views must exist
 * before loadData runs, since every callback touches the cover layer and the tab control.
 */
package com.alsavo.ui.container;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.alsavo.commons.config.DDColumn;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.interfaces.IFixedViewHeight;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.tab.DDSegmentedView;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.utils.DDThemeColorUtils;
import com.alsavo.ui.utils.DDUri;
import com.alsavo.ui.utils.Injection;
import com.alsavo.ui.widget.DDCoverLayer;

import java.util.ArrayList;
import java.util.List;

public class DDContainerSubmodules1<T> extends DDContainerBase implements
		DataLoadListener<T>, IFixedViewHeight {
	protected ViewPager pager_view;
	protected FragmentPagerAdapter adapter;
	protected DDSegmentedView submodule_view;
	protected DDCoverLayer coverlayer_layout;
	protected RelativeLayout layout_submodule;
	protected HorizontalScrollView horizontal_scrollview;
	/**
	 * Indexed by the column style: index 0 holds the action bar tab layout and index 1 the
	 * in-content tab layout.
	 */
	private int[] layoutIds = new int[] {
			R.layout.dd_container_submodules1_1,// style 0: tabs in the action bar
			R.layout.dd_container_submodules1_2// other styles: tabs in the content
	};
	private Integer style;

	/**
	 * Page beans of the last group in the loaded component; the adapter reads the url of entry i
	 * to build page i.
	 */
	private List<DDComponentBean> cmpItemsList = new ArrayList<DDComponentBean>();
	/**
	 * One title per cmpItemsList entry, in the same order; its size is the adapter's page count.
	 */
	private List<String> titleList = new ArrayList<String>();

	@Override
	protected String getContainerType() {
		return "submodules_container";
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		style = listConfig.column.style;
		int layoutID = layoutIds[0];
		// Out-of-range styles fall back to layoutIds[0] for the layout, but the check below tests style ==
		// 0, so they still take the in-content tab branch.
		if (style >= 0 && style < layoutIds.length) {
			layoutID = layoutIds[style];
		}
		View root_view = DDUIApplication.getView(mContext, layoutID);
		Injection.init(this, root_view);

		coverlayer_layout = (DDCoverLayer) root_view
				.findViewById(R.id.coverlayer_layout);
		// Bottom padding from the module's uiPaddingBottom, scaled by to320, is added only when
		// the container is not opened through the module protocol.
		if (!isByModuleProtocolOpen) {
			int paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
			root_view.setPadding(0, 0, 0, paddingBottom);
		}
		// Style 0 inflates the tab control from its own layout and centers it in the action bar
		// title area, so the content holds no tab row.
		if (style == 0) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View top = layoutInflater.inflate(
					R.layout.dd_container_submodule_top, null);
			submodule_view = (DDSegmentedView) top
					.findViewById(R.id.submodule_view);
			actionBar.setTitleContent(top,Gravity.CENTER);
		} else {
			// Any other style finds the tab control in the content: its row gets 50 scaled units
			// of bottom padding and the scroller gets 15 scaled units of margin on each side.
			layout_submodule = (RelativeLayout) root_view
					.findViewById(R.id.layout_submodule);
			layout_submodule.setPadding(0, 0, 0, DDScreenUtils.to320(50));
			submodule_view = (DDSegmentedView) root_view
					.findViewById(R.id.submodule_view);
			horizontal_scrollview = (HorizontalScrollView) root_view
					.findViewById(R.id.horizontal_scrollview);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DDScreenUtils.to320(15);
			lp.rightMargin = DDScreenUtils.to320(15);
			horizontal_scrollview.setLayoutParams(lp);
		}
		pager_view = (ViewPager) root_view.findViewById(R.id.pager_view);
		// The pager is pushed down by the module's listPaddingTop, scaled by to320.
		if (module != null) {
			pager_view.setPadding(0,
					DDScreenUtils.to320(module.listPaddingTop), 0, 0);
		}
		coverlayer_layout.setProgressBarColor(DDThemeColorUtils
				.getThemeColor(module));
		adapter = new SubModulesAdapter(getChildFragmentManager());
		pager_view.setAdapter(adapter);
		submodule_view.setViewPager(pager_view);

		if (listConfig != null) {
			loadData();
		}

		// One listener serves both covers, so a tap after a failure or an empty result starts a
		// fresh load.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		};
		coverlayer_layout.setProgressBarColor(DDThemeColorUtils
				.getThemeColor(module));
		coverlayer_layout.setFailureClickLisntener(listener);
		coverlayer_layout.setEmptyClickListener(listener);
		return root_view;
	}

	/**
	 * Applies the column's tab height, text size and four colors, then hands the tab control
	 * titleList and selects the first tab. It runs after each load fills titleList. A null column
	 * skips all styling, and any exception is printed and dropped, so a failure midway leaves the
	 * tabs partly styled.
	 */
	private void initConfig() {
		try {
			DDColumn column = listConfig.column;
			if (column != null) {
				int height = DDScreenUtils.to320(column.height);
				int textSize = column.textSize;
				int cursorColor = column.cursorColor.getColor();
				int textCurColor = column.textCurColor.getColor();
				int bgNormalColor = column.bgColor.getColor();
				int textNormalColor = column.textNorColor.getColor();
				submodule_view.setTabHeight(height);
				submodule_view.setTextSize(textSize);
				submodule_view.setColors(cursorColor, textCurColor,
						bgNormalColor, textNormalColor);
				submodule_view.setStretch(true);
				// Titles are passed in the order of titleList, which lines up index for index with
				// cmpItemsList.
				submodule_view.setItems(titleList);
				submodule_view.setDefaultSelection(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading cover, then asks loadComponentData for this component; each callback
	 * replaces the page data and picks which cover stays.
	 */
	private void loadData() {
		coverlayer_layout.showLoading();
		loadComponentData(String.valueOf(component.id), component, null,
				new ObjectRCB<DDComponentBean>() {
					@Override
					public void onSuccess(DDComponentBean t) {
						// Once the activity is gone, the result is dropped without touching any
						// view.
						if (activityIsNULL()) {
							return;
						}
						// Like the kept answer, only the last group gives titles and pages.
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
						// A zero count from the bean gives a toast and skips notifyDataSetChanged,
						// while the empty cover below depends on titleList instead. Example: one
						// group of three items gives three titles, so three pages and no empty
						// cover.
						if (t.getCount() == 0) {
							DDToast.showToast(mContext, "没有更多数据");
						} else {
							adapter.notifyDataSetChanged();
						}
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
						// The failure cover is shown only when no page is displayed, so a failed
						// refresh hides the loading cover and keeps pages already loaded.
						if (adapter.getCount() == 0) {
							coverlayer_layout.showFailure();
						}
					}

					@Override
					public void onCache(DDComponentBean t) {
						// Cached data follows the same path as onSuccess; a null bean or a gone
						// activity shows the failure cover instead.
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

	/**
	 * Builds one fragment per title from the url of the matching cmpItemsList entry, and passes
	 * this container's fixed top height down to it.
	 */
	class SubModulesAdapter extends FragmentPagerAdapter {
		public SubModulesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			DDComponentBean bean = cmpItemsList.get(position);
			String url = bean.getItem().getValue("url");
			Fragment fragment = DDUri.getFragmentByUri(Uri.parse(url), true);
			Bundle args = fragment.getArguments();// 该模块自己的参数
			if (args != null) {
				// 把顶部固定视图的高度封装到args,给下级模块使用
				args.putInt("father_fixed_view_height",
						getAllFixedTopViewHeight());
				// Only a fragment that already has arguments gets the height; a fragment without a
				// bundle is returned unchanged.
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titleList.size();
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
	 * Only the action bar height counts as fixed top space, even when the tabs sit in the content.
	 * Sub-pages receive this value as father_fixed_view_height.
	 */
	@Override
	public int getAllFixedTopViewHeight() {
		return actionBar.getBarHeight();
	}
}
