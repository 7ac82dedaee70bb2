/*
 * Splits the screen into a left category menu column and a right area that hosts routed
 * sub-containers. getContentView sizes the left column as a fraction of screen width, adds the
 * DDComponentCategoryMenu view and the DDContainerSub view to a horizontal root, and then calls
 * loadData. The cached and network results both hand the child list of the last top-level bean to
 * the menu through updateMenuList. When the menu reports a selection, onItemChange parses the uri
 * and containerSub swaps in the matching fragment. The action bar height returned by
 * getAllFixedTopViewHeight is handed to DDContainerSub, which puts it into each routed fragment's
 * arguments.
 */
package com.alsavo.ui.container;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsavo.commons.config.DDCategoryMenu;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.component.v2.DDComponentCategoryMenu;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.interfaces.IFixedViewHeight;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.widget.DDCoverLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 左边分类，右边展开子容器样式(容器内容都不固定，自动解析uri跳转容器，左边切换时，右边相关容器切换)
 */
public class DDContainerCategoryMenuModules extends DDContainerBase
        implements
        DDComponentCategoryMenu.OnItemChangeListener,
        IFixedViewHeight {
    /**
     * After a load, holds the child list of the last top-level bean, which is the list the menu
     * receives.
     */
    private List<DDComponentBean> cmpItemsList = new ArrayList<DDComponentBean>();
    private List<String> titleList = new ArrayList<>();
    private DDCategoryMenu categoryMenu;
    protected DDCoverLayer coverlayer_layout;
    private LinearLayout ll_root;
    private DDComponentCategoryMenu cmpCategoryMenu;
    private DDContainerSub containerSub;
    // 左侧菜单宽度占屏幕宽度的最大比例
    private static final float SCALE_MAX = 0.5f;
    /**
     * Default fraction, used when listConfig.categoryMenu is null.
     */
    private float scale = 0.3f;

    protected String getContainerType() {
        return "category_menu_modules_container";
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View viewRoot = inflater.inflate(R.layout.dd_container_category_menu_moduls, null);
        categoryMenu = listConfig.categoryMenu;
        // Reads the menu scale from the config; the value is capped at SCALE_MAX, but nothing sets
        // a lower bound.
        if (listConfig.categoryMenu != null) {
            scale = categoryMenu.scale;
        }
        if(scale>SCALE_MAX){
            scale = SCALE_MAX;
        }
        // Example: a configured 0.7 is capped to 0.5, giving 360 px on a 720 px screen; the
        // default 0.3 gives 216 px.
        int leftWidth = (int) (DDScreenUtils.WIDTH * scale);
        coverlayer_layout = (DDCoverLayer) viewRoot.findViewById(R.id.coverlayer_layout);
        ll_root = (LinearLayout) viewRoot.findViewById(R.id.v_root);
        ll_root.setOrientation(LinearLayout.HORIZONTAL);
        ll_root.setBackgroundColor(Color.WHITE);
        int paddingBottom = 0;
        // Bottom padding applies only when the container was not opened through the module
        // protocol.
        if (!isByModuleProtocolOpen) {
            paddingBottom = DDScreenUtils.to320(module.uiPaddingBottom);
        }
        // 左边列表菜单数据加载
        View leftView = getLeftCmp(leftWidth);
        leftView.setId(R.id.submodule3_menu);
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(leftWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        // 左边菜单位于ActionBar下方
        paramsLeft.topMargin = actionBar.getBarHeight();
        paramsLeft.bottomMargin = paddingBottom;
        ll_root.addView(leftView, paramsLeft);

        // 右边列表内容数据加载
        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View rightView = getRightSubContain();
        paramsRight.bottomMargin = paddingBottom;
        ll_root.addView(rightView, paramsRight);

        // Runs after both columns exist, because the callbacks use coverlayer_layout and
        // cmpCategoryMenu.
        loadData();
        return viewRoot;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    private View getLeftCmp(int width) {
        // Created once and reused, so the listener is registered only once even if the view is
        // rebuilt.
        if (cmpCategoryMenu == null) {
            cmpCategoryMenu = new DDComponentCategoryMenu(mContext, module, categoryMenu, width);
            cmpCategoryMenu.setOnItemChangeListener(this);
        }
        return cmpCategoryMenu.getView();
    }

    private View getRightSubContain() {
        if (containerSub == null) {
            // The child fragment manager makes the routed fragments children of this fragment.
            containerSub = new DDContainerSub(mContext, getChildFragmentManager(), getAllFixedTopViewHeight());
        }
        return containerSub.getView();
    }

    private void loadData() {
        coverlayer_layout.showLoading();
        loadComponentData(String.valueOf(component.id), component, null, new ObjectRCB<DDComponentBean>() {
            @Override
            public void onSuccess(DDComponentBean t) {
                if (activityIsNULL()) {
                    return;
                }
                titleList.clear();
                // Example: groups A with 2 items and B with 3 items add 5 titles, and cmpItemsList
                // ends as B's list.
                for (int i = 0; i < t.cmpItems.size(); i++) {
                    cmpItemsList = t.cmpItems.get(i).cmpItems;
                    for (int j = 0; j < cmpItemsList.size(); j++) {
                        titleList.add(cmpItemsList.get(j).getItem().getValue("title"));
                    }
                }
                coverlayer_layout.hideAll();
                // An empty result shows a toast and leaves the menu as it was.
                if (t.getCount() == 0) {
                    DDToast.showToast(mContext, "没有更多数据");
                } else {
                    cmpCategoryMenu.updateMenuList(cmpItemsList);
                }
            }

            @Override
            public void onError(NetCode code) {
                if (activityIsNULL()) {
                    return;
                }
                // The cover layer is not hidden here, so it keeps its current state after the
                // toast.
                DDToast.showToast(mContext, code.msg);
            }

            @Override
            public void onCache(DDComponentBean t) {
                super.onCache(t);
                // A null cache or a detached activity shows the failure layer.
                if (activityIsNULL() || t == null) {
                    coverlayer_layout.showFailure();
                } else {
                    coverlayer_layout.hideAll();
                    for (int i = 0; i < t.cmpItems.size(); i++) {
                        cmpItemsList = t.cmpItems.get(i).cmpItems;
                        // Unlike onSuccess, titleList is cleared for each group, so only the last
                        // group's titles remain.
                        titleList.clear();
                        for (int j = 0; j < cmpItemsList.size(); j++) {
                            titleList.add(cmpItemsList.get(j).getItem().getValue("title"));
                        }
                    }
                    if (t.getCount() == 0) {
                        DDToast.showToast(mContext, "没有导航器数据");
                    } else {
                        cmpCategoryMenu.updateMenuList(cmpItemsList);
                    }
                }
            }
        });
    }

    @Override
    public void onItemChange(String uri) {
        // The selected menu item supplies a uri string; DDContainerSub uses the parsed Uri as its
        // fragment cache key.
        Uri url = Uri.parse(uri);
        containerSub.loadModel(url);
    }

    @Override
    public int getAllFixedTopViewHeight() {
        return actionBar.getBarHeight();
    }

}
