/*
 * Fills a pull-to-refresh ListViewLayout with component beans loaded page by page, and can pin a
 * filter menu over the list. onLoadData is registered as the list's load callback. On refresh it
 * either fetches the filter menu first, which then calls loadData(true), or calls loadData
 * directly, and results reach the adapter through adapterData. The scroll listener shares
 * filterMenuIndex, isNeedHandleScroll and paddingTop with the filter methods to swap between the
 * in-list filter row and the overlay copy. It also fades a gradual action bar and pauses video
 * through checkIfPlaying2Pause; curPlaypostion is static, so all instances share it.
 */
package com.alsavo.ui.container;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alsavo.commons.bean.DDConditionBean;
import com.alsavo.commons.bean.DDFilterBean;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.config.DDComponentCfg;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.control.DDComponentController;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.component.v2.DDComponentFilterMenu;
import com.alsavo.ui.component.v2.ItemViewNone;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.filter.DDFilterHelper;
import com.alsavo.ui.filter.IFilterChangeListener;
import com.alsavo.ui.filter.IOnCmpFilterClickListener;
import com.alsavo.ui.listview.DataLoadListener;
import com.alsavo.ui.listview.ListViewLayout;
import com.alsavo.ui.listview.ViewHolder;
import com.alsavo.ui.utils.DDThemeColorUtils;
import com.sina.sinavideo.sdk.VDVideoViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the data-load callback for the list, and as the filter-change and filter-click listener
 * that initFilterMenu registers on the DDFilterHelper.
 */
public class DDSubContainerList extends DDSubContainerBase implements
		DataLoadListener<ListViewLayout>, IFilterChangeListener,
		IOnCmpFilterClickListener {
	private DDActionBar actionBar;
	private ListViewLayout mListViewLayout;
	private DDComponentAdapter mAdapter;
	private DDComponentFilterMenu mDDComponentFilterMenu;
	private DDFilterHelper mDDFilterHelper;

	private Map<Integer, Integer> mItemHeights = new HashMap<Integer, Integer>();// ListView中item的高度缓存
	private DDOptionsBean option;
	/**
	 * Top padding of the list, used as the overlay filter menu's top margin and as the row top at
	 * which the in-list filter row counts as pinned.
	 */
	private int paddingTop;
	private int paddingBottom;
	
	/**
	 * Filter component from the last loaded filter menu, passed into every data load; null until
	 * initFilterMenu runs.
	 */
	private DDComponentBean filterBean;

	/**
	 * The listener, adapter and view are all set up before firstLoad, which is the last step so
	 * loading starts only once they are in place.
	 */
	public DDSubContainerList(DDActionBar actionBar, Activity context, DDModule module, DDListConfig listConfig, DDComponentConfig componentConfig) {
		super(context, module, listConfig, componentConfig);
		this.actionBar = actionBar;
		mListViewLayout = new ListViewLayout(context, null);
		// Load-more stays off until adapterData sees a full page.
		mListViewLayout.getListView().setPullLoadEnable(false);
		// setGradualActionbar
		mListViewLayout.getListView().setOnScrollListener(mOnScrollListener);
		// The header-height listener is attached only for top modules whose nav bar is gradual.
		if (module.isTop && module.navBar.isGradual) {
			mListViewLayout.getListView().getMHeaderView().getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalLayoutListener(actionBar, mListViewLayout.getListView().getMHeaderView()));
		}
		mListViewLayout.setListLoadCall(this);
		mListViewLayout.getListView().setFooterBg(listConfig.getBackgroundColor(mContext));
		mListViewLayout.setProgressBarColor(DDThemeColorUtils.getThemeColor(module));
		mAdapter = getComponentAdapter();
		mListViewLayout.getListView().setAdapter(mAdapter);
		root.addView(mListViewLayout);
		mListViewLayout.firstLoad();
	}

	/**
	 * Runs on every global layout pass: the action bar is hidden while the header view has a
	 * nonzero height and shown again when it collapses to zero.
	 */
	class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private DDActionBar actionBar;
		private View headView;

		public MyGlobalLayoutListener(DDActionBar actionBar, View headView) {
			this.actionBar = actionBar;
			this.headView = headView;
		}

		@Override
		public void onGlobalLayout() {
			int headHeight = headView.getHeight();
			if (headHeight > 0) {
				actionBar.setVisibility(View.GONE);
			} else {
				actionBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected String getContainerType() {
		return "list_container";
	}

	@Override
	public void onLoadData(ListViewLayout listView, boolean isRefresh) {
		// Only a refresh fetches the filter menu, and the list data follows from that request's
		// callback; load-more goes straight to loadData.
		if (componentConfig.hasFilterMenu() && isRefresh) {
			loadFilterMenuComponent(componentConfig.getCmpFilterMenuConfig().id, componentConfig);
		} else {
			loadData(isRefresh);
		}
	}

	private void loadData(final boolean isRefresh) {
		List<DDConditionBean> conditions = null;
		if (mDDFilterHelper != null) {
			conditions = mDDFilterHelper.getCurrentCondition();
		}
		// A refresh always asks for page 1. After a refresh, page becomes 2, so the next load-more
		// asks for 2 and then sets page to 3.
		int p = page;
		if (isRefresh) {
			p = 1;
		}
		DDComponentLoader.loadComponentData(componentConfig.getComponentParamters(conditions, option, !isRefresh), componentConfig, p, filterBean, new ObjectRCB<DDComponentBean>() {

			@Override
			public void onSuccess(DDComponentBean t) {
				doResult(t);
			}

			@Override
			public void onError(NetCode code) {
				DDToast.showToast(mContext, code.msg);
				mListViewLayout.showFailure();
			}

			// Cached and network results go through the same doResult path.
			@Override
			public void onCache(DDComponentBean t) {
				doResult(t);
			}

			private void doResult(DDComponentBean bean) {
				if (activityIsNULL()) {
					return;
				}
				// A null bean leaves both page and the list unchanged and shows no failure.
				if (bean != null) {
					if (isRefresh) {
						page = 2;
					} else {
						page++;
					}
					adapterData(bean, isRefresh);
				}
			};
		});
	}

	/**
	 * Stores the top padding for later use by initFilterMenu and the scroll listener, besides
	 * applying it to the list.
	 */
	public void setPadding(int paddingTop, int paddingBottom) {
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		mListViewLayout.getListView().setPadding(paddingTop, paddingBottom);

	}

	public void setOption(DDOptionsBean option) {
		this.option = option;
	}

	/**
	 * A refresh records the time in milliseconds and pauses any video, since the rows are about to
	 * be replaced. filterMenuIndex is rescanned only on refresh, because load-more appends rows
	 * below it.
	 */
	public void adapterData(DDComponentBean bean, boolean isRefresh) {
		if (isRefresh) {
			mListViewLayout.updateRefreshTime("" + System.currentTimeMillis());
			checkIfPlaying2Pause();
		}
		mAdapter.appendData(bean, isRefresh);
		if (isRefresh) {
			filterMenuIndex = getFilterMenuIndex();
		}
		mListViewLayout.showData(true);
		// Load-more is enabled only for component lists whose page has at least 20 items: a count
		// of 15 disables it, a count of 20 keeps it on.
		mListViewLayout.getListView().setPullLoadEnable(!componentConfig.isComponentList() || bean.getCount() < 20 ? false : true);
	}

	private void loadFilterMenuComponent(String id, final DDComponentConfig component) {
		DDComponentLoader.loadComponentData(id, component, new ObjectRCB<DDComponentBean>() {
			@Override
			public void onSuccess(DDComponentBean t) {
				if (t != null) {
					doResult(t);
				}
			}

			@Override
			public void onError(NetCode code) {
				if (activityIsNULL()) {
					return;
				}
				DDToast.showToast(mContext, code.msg);
				mListViewLayout.showFailure();
			}

			@Override
			public void onCache(DDComponentBean t) {
				doResult(t);
			}

			// Builds the menu before loading page 1, so the list refresh waits for the filter
			// component.
			public void doResult(DDComponentBean bean) {
				if (bean != null) {
					initFilterMenu(bean.filterCmp);
					loadData(true);
				}
			}
		});
	}

	/**
	 * The menu and helper are created once and reused. Each call re-runs initView at the root's
	 * current width and adds the menu view to root only when it is not yet attached, with its top
	 * margin set to paddingTop.
	 */
	private void initFilterMenu(DDComponentBean filterBean) {
		if (filterBean == null) {
			return;
		}
		this.filterBean = filterBean;
		DDComponentCfg config = componentConfig.getCmpFilterMenuConfig().style;
		if (mDDComponentFilterMenu == null) {
			mDDComponentFilterMenu = new DDComponentFilterMenu(mContext, module, config);
		}
		if (mDDFilterHelper == null) {
			mDDFilterHelper = new DDFilterHelper();
		}
		mDDComponentFilterMenu.initView(filterBean, root.getWidth());
		mDDComponentFilterMenu.setFilterHelper(mDDFilterHelper);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = paddingTop;
		if (mDDComponentFilterMenu.getView().getParent() == null) {
			root.addView(mDDComponentFilterMenu.getView(), params);
		}
		mDDComponentFilterMenu.setVisibility(View.VISIBLE);
		mDDFilterHelper.setOnFilteChangerListener(this);
		mDDFilterHelper.setOnCmpFilterClickListener(this);
		mDDComponentFilterMenu.getView().setFocusable(true);
	}

	protected DDComponentAdapter getComponentAdapter() {
		return new DDComponentAdapter() {
			@Override
			public int getViewTypeCount() {
				// The number of view types comes from DDComponentController for this container
				// type, so getItemViewType must stay within that count.
				return DDComponentController.getCmpItemViewCount(getContainerType(), componentConfig);
			}

			public int getItemViewType(int position) {
				DDComponentBean item = (DDComponentBean) getItem(position);
				return DDComponentController.getCmpItemViewIndex(item);
			};

			public ViewHolder getItemView(int position) {
				// 得到绑定的实体
				DDComponentBean item = (DDComponentBean) getItem(position);
				// An item's own style, when present, overrides the list-wide config.
				DDListConfig config = listConfig;
				// 如果curItem的concig不为null，而且其style也不为null
				if (item.config != null && item.config.style != null) {
					config = item.config.style;
				}
				ViewHolder vh = (ViewHolder) DDComponentController.getCmpItemView(getContainerType(), item.config.component_ui.toString(), item.getStyleOrIndex(item.config.component_ui.toString(), config), mContext, module,
						config, item.getContentPosition());
				// Falls back to an empty ItemViewNone row when the controller returns no holder.
				if (vh == null) {
					vh = new ItemViewNone(mContext, module, config);
				}
				// Holders whose class name contains ItemView1 get a start position of the child
				// count minus 1, or minus 2 when a node config exists; with 5 children and a node
				// config that gives 3.
				if (vh.getClass().getName().contains("ItemView1")) {
					int listUIStartPos = componentConfig.children.size() - 1;
					if (componentConfig.getCmpNodeConfig() != null) {
						listUIStartPos = componentConfig.children.size() - 2;
					}
					((DDComponentBase) vh).getViewHolder(position, listUIStartPos);
				}
				return vh;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// A holder is built only for a new row; recycled rows carry their holder in the
				// view tag.
				if (convertView == null) {
					try {
						// A failure while creating the holder is caught and logged, and the row
						// shows as a row the app can't show.
						holder = getItemView(position);// 如果ViewHolder为空判断其holder是否为空，为空则会实例化，进行缓存
						convertView = holder.holder; // 设置View缓存holder
						convertView.setTag(holder);
					} catch (Exception e) {
						e.printStackTrace();
						holder = new ItemViewNone(mContext, module, listConfig);
						convertView = holder.holder;
						convertView.setTag(holder);
					}
				} else {
					holder = (ViewHolder) convertView.getTag(); // 直接取出holder
				}
				// Every bind sets width, data, the shared video container and the adapter. Filter
				// menu rows also get the same helper as the overlay, so both show one filter
				// state.
				if (holder != null) {
					Object item = getItem(position);
					holder.setWidth(mListViewLayout.getWidth());
					holder.setData(position, item);
					setVideoView(holder);
					setBaseAdapter(holder);
					if (holder instanceof DDComponentFilterMenu) {
						((DDComponentFilterMenu) holder).setFilterHelper(mDDFilterHelper);
					}
				}
				return convertView;
			}

		};
	}

	public void setVideoView(final ViewHolder holder) {
		// The application's videoContainer is a single view handed to every holder.
		holder.setVideoView(((DDUIApplication) mContext.getApplicationContext()).videoContainer);
	}

	public void setBaseAdapter(final ViewHolder holder) {
		holder.setBaseAdapter(mAdapter);
	}

	/**
	 * Position of the playing row, or -1 when nothing plays; checkIfPlaying2Pause resets it.
	 */
	public static int curPlaypostion = -1;

	/**
	 * Last measured height and top of a row, stored by adapter position in the scroll listener's
	 * recordSp.
	 */
	class ItemRecod {
		int height = 0;
		int top = 0;
	}

	@Override
	public void onFilterChange(ArrayList<DDConditionBean> conditions, boolean isRefresh) {
		// Turns scroll handling back on after onCmpFilterClicked turned it off. A refresh reloads
		// page 1 with the helper's current conditions.
		isNeedHandleScroll = true;
		mListViewLayout.getListView().scrollBy(0, 0);
		mAdapter.notifyDataSetChanged();
		if (isRefresh) {
			loadData(true);
		}
		scrollFilterToTop();
	}

	/**
	 * Adapter position of the first filter-menu row, or -1 when there is none.
	 */
	private int filterMenuIndex = -1;
	private boolean isNeedHandleScroll = true;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		private SparseArray recordSp = new SparseArray(0);
		private int mCurrentfirstVisibleItem = 0;
		private int distance = 0;

		// Sums the recorded heights of rows above the first visible row and subtracts that row's
		// top. With heights 100 and 150 recorded and row 2 at top -30, this gives 250 + 30 = 280.
		// Unrecorded rows count as 0.
		private int getScrollY() {
			int height = 0;
			for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
				ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
				height += itemRecod == null ? 0 : itemRecod.height;
			}

			ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
			if (itemRecod == null) {
				itemRecod = new ItemRecod();
			}
			return height - itemRecod.top;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (module.navBar.isGradual) {
				mCurrentfirstVisibleItem = firstVisibleItem;
				int headerViewNum = view.getPaddingTop();
				View firstView = view.getChildAt(0);
				if (firstView != null) {
					ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
					if (itemRecord == null) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);
					distance = getScrollY();
					// The ratio is distance over the action bar's gradual span, capped at 1. With
					// a span of 200 and a distance of 50 it is 0.25, so alpha becomes desAlpha
					// times 0.25.
					double total = actionBar.getDefGradualPixel();
					if (distance > 0) {
						double ratio = distance / total;
						if (ratio > 1) {
							ratio = 1;
						}
						if (ratio <= 1) {
							actionBar.getBackground().setAlpha((int) (actionBar.getDesAlpha() * ratio));
						}
						actionBar.setRatio(ratio);
					} else {
						actionBar.getBackground().setAlpha(0);
					}
				}
			}
			// The adapter index becomes a child index by adding the header count and subtracting
			// firstVisibleItem. When the filter row's top reaches paddingTop, the overlay shows
			// and the row hides, which looks like pinning. When the row is below the screen the
			// overlay hides; when it is scrolled past, the overlay shows.
			if (isNeedHandleScroll) {
				int index = filterMenuIndex;
				if (index >= 0) {
					int headerCount = ((ListView) view).getHeaderViewsCount();
					if (index >= firstVisibleItem - headerCount && index < firstVisibleItem + visibleItemCount - headerCount && visibleItemCount > 0) {
						View v = view.getChildAt(index + headerCount - firstVisibleItem);
						if (v.getTop() <= paddingTop) {
							mDDComponentFilterMenu.getView().setVisibility(View.VISIBLE);
							v.setVisibility(View.INVISIBLE);
						} else {
							mDDComponentFilterMenu.getView().setVisibility(View.INVISIBLE);
							v.setVisibility(View.VISIBLE);
						}
					} else if (index >= (firstVisibleItem + visibleItemCount - headerCount) && visibleItemCount > 0) {
						mDDComponentFilterMenu.getView().setVisibility(View.INVISIBLE);
					} else {
						mDDComponentFilterMenu.getView().setVisibility(View.VISIBLE);
					}
				}
			}
			// Pauses once the playing row leaves the screen. With curPlaypostion 3 and
			// firstVisibleItem 5, 4 is below 5, so the video pauses; it also pauses when 4 is past
			// the last visible position.
			if (curPlaypostion != -1) {
				if (firstVisibleItem != 0 && curPlaypostion + 1 <= firstVisibleItem && curPlaypostion + 1 != firstVisibleItem) {
					checkIfPlaying2Pause();
				}
				if (curPlaypostion + 1 > view.getLastVisiblePosition()) {
					checkIfPlaying2Pause();
				}
			}
		}

	};

	/**
	 * Linear scan for the first bean whose config is a filter menu; returns -1 when the component
	 * has no filter menu or no row matches.
	 */
	private int getFilterMenuIndex() {
		if (componentConfig.hasFilterMenu()) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				DDComponentBean bean = (DDComponentBean) mAdapter.getItem(i);
				if (bean != null && bean.config.isFilterMenu()) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void onCmpFilterClicked(View view, DDFilterBean filterBean) {
		// Converts the filter row's adapter index to a child index; ListView.getChildAt returns
		// null for rows that are not on screen.
		int index = getFilterMenuIndex() + mListViewLayout.getListView().getHeaderViewsCount() - mListViewLayout.getListView().getFirstVisiblePosition();
		View filView = mListViewLayout.getListView().getChildAt(index);
		scrollFilterToTop();
		// the in-list filter row is not attached when it is scrolled off screen
		if (filView != null) {
			filView.setVisibility(View.INVISIBLE);
		}
		mDDComponentFilterMenu.getView().setVisibility(View.VISIBLE);
		mDDFilterHelper.openPanel(filterBean);
		// Stops the scroll listener from toggling visibility while the panel is open;
		// onFilterChange turns it back on.
		isNeedHandleScroll = false;
	}

	private void scrollFilterToTop() {
		int headerCount = mListViewLayout.getListView().getHeaderViewsCount();
		// Places the filter row, offset by the header count, at the very top of the list.
		mListViewLayout.getListView().setSelectionFromTop(getFilterMenuIndex() + headerCount, 0);
	}

	/**
	 * pauses the playing video and detaches the shared video container
	 */

	public void checkIfPlaying2Pause() {
		// Pauses only when the controller exists and reports playing.
		if (VDVideoViewController.getInstance(mContext) != null && VDVideoViewController.getInstance(mContext).getIsPlaying()) {
			VDVideoViewController.getInstance(mContext).onPause();
		}
		View videoView = ((DDUIApplication) mContext.getApplicationContext()).videoContainer;
		// Removing all children of the container's parent detaches the shared video view so it can
		// be attached to another row.
		if (videoView != null && videoView.getParent() != null) {
			((ViewGroup) videoView.getParent()).removeAllViews();
		}
		curPlaypostion = -1;
	}
}
