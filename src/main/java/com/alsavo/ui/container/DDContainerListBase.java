/*
 * Base for list containers that sit under a filter node. getContentView stacks a cover layer and a
 * DDComponentFilterNode in a FrameLayout, then starts loadData when listConfig is valid. After a
 * 500 ms delay, loadData picks the filter options: the config's default options, options fetched
 * for the filter node from cache or network, or an empty list when the component has no filter
 * node. initView hides the cover layer and passes the options and getAdapter() to the filter node.
 * The adapter forwards each request to the subclass's getSubContainer.
 */
package com.alsavo.ui.container;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.commons.bean.DDFilterBean;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.component.v2.DDComponentFilterNode;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.widget.DDCoverLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * -DDContainerSingleList DDContainerScaleList 的基类 -
 */
public abstract class DDContainerListBase<T extends DDSubContainerBase> extends DDContainerBase {
    protected DDComponentConfig filterNodeConfig;
    protected DDComponentFilterNode mDDComponentFilterNode;
    protected FrameLayout container;
    protected DDCoverLayer coverlayer_layout;

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        container = new FrameLayout(mContext);
        container.setId(R.id.container_listbase);

        coverlayer_layout = (DDCoverLayer) inflater.inflate(R.layout.dd_include_coverlayer, null);
        container.addView(coverlayer_layout);

        filterNodeConfig = component.getCmpFilterNodeConfig();

        // Without an action bar, the fixed height passed down by a parent container is used as the
        // top offset.
        int barHeight = isNotHaveActionbar ? father_fixed_viewHeight : actionBar.getBarHeight();
        mDDComponentFilterNode = new DDComponentFilterNode(getActivity(), filterNodeConfig, barHeight);
        // Added after the cover layer, so FrameLayout draws the filter node above it.
        container.addView(mDDComponentFilterNode.getView());

        // With a null or invalid listConfig, loadData is not started and showLoading is not
        // called.
        if (listConfig != null && listConfig.isValid()) {
            loadData();
        }
        return container;
    }

    public void loadData() {
        coverlayer_layout.showLoading();
        // The choice of options runs 500 ms later on mHandler rather than inside getContentView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (component.hasFilterNode()) {
                    final DDComponentConfig filterNodeConfig = component.getCmpFilterNodeConfig();
                    final List<DDFilterBean> filterBeans = filterNodeConfig.getFilterOptionDefault();
                    // An empty or missing default list makes the filter node's options come from
                    // loading filterNodeConfig.id.
                    if (filterBeans == null || filterBeans.size() <= 0) {// 没有默认筛选项,从服务器获取
                        DDComponentLoader.loadComponentData(filterNodeConfig.id, component, new ObjectRCB<DDComponentBean>() {
                            @Override
                            public void onSuccess(DDComponentBean t) {
                                doResult(t);
                            }

                            @Override
                            public void onError(NetCode code) {
                                DDToast.showToast(mContext, code.msg);
                                coverlayer_layout.showFailure();
                            }

                            // Both onCache and onSuccess call doResult, so initView can run twice:
                            // first with cached options, then with network ones.
                            @Override
                            public void onCache(DDComponentBean t) {
                                /**
                                 * 返回本地缓存成功就加载显示导航栏布局，不用等返回网络数据。
                                 */
                                doResult(t);
                            }

                            private void doResult(DDComponentBean t) {
                                List<DDOptionsBean> optionsList = new ArrayList<DDOptionsBean>();
                                // Takes the options of the first filterCmp item only; if any part
                                // is missing, an empty list is passed so the page still
                                // initialises.
                                if (t != null && t.filterCmp != null && t.filterCmp.cmpItems.size() > 0) {
                                    DDContentBean item = t.filterCmp.cmpItems.get(0).item;
                                    if (item != null) {
                                        optionsList = item.getOptions();
                                    }
                                }
                                initView(optionsList);
                            }
                        });
                    } else {
                        // Only the first default filter bean's options are used.
                        initView(filterBeans.get(0).options);
                    }
                } else {
                    initView();
                }
            }
        }, 500);

    }

    /**
     * 使用空的筛选选项初始化页面
     */
    public void initView() {
        initView(new ArrayList<DDOptionsBean>());
    }

    /**
     * 设置筛选节点选项
     *
     * @param optionsList
     */
    public void initView(List<DDOptionsBean> optionsList) {
        coverlayer_layout.hideAll();
        mDDComponentFilterNode.setOptions(optionsList, getAdapter());
    }

    /**
     * Subclasses build one sub-container for an option; top and bottom are supplied by the filter
     * node when it asks the adapter.
     */
    public abstract T getSubContainer(DDActionBar actionBar, DDOptionsBean options, int index, int top, int bottom);

    /**
     * 筛选组件中使用adapter
     *
     * @return
     */
    public DDContainerAdapter<?> getAdapter() {
        // Each call creates a new adapter, and each getContainer call creates a new sub-container
        // through getSubContainer.
        return new DDContainerAdapter<DDSubContainerBase>() {

            @Override
            public DDSubContainerBase getContainer(DDOptionsBean options, int index, int top, int bottom) {
                return getSubContainer(actionBar, options, index, top, bottom);
            }
        };
    }

    protected String getContainerType() {
        return "";
    }
}
