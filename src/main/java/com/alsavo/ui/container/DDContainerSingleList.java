/*
 * Single-column list container that supplies DDSubContainerList pages per filter option, using the
 * same padding rule as DDContainerScaleList but also passing the action bar. It also manages
 * shared video playback: onPause pauses the player and detaches the application's shared video
 * container, and onStop stops playback if it is still running.
 */
package com.alsavo.ui.container;

import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.sina.sinavideo.sdk.VDVideoViewController;

/**
 * 模板 ：单列列表 子类DDSubContainerList 需要配置筛选结点
 */
public class DDContainerSingleList extends DDContainerListBase<DDSubContainerList> {
    /**
     * Static, so one value is shared by every instance; checkIfPlaying2Pause resets it to -1.
     */
    protected static int curPlaypostion = -1;

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused and the video view detached every time the fragment pauses.
        checkIfPlaying2Pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        //停止播放
        if (VDVideoViewController.getInstance(mContext) != null && VDVideoViewController.getInstance(mContext).getIsPlaying()) {
            // Stops the player only while it still reports playing.
            VDVideoViewController.getInstance(mContext).onStop();
        }
    }

    public void checkIfPlaying2Pause() {
        if (VDVideoViewController.getInstance(mActivity) != null && VDVideoViewController.getInstance(mActivity).getIsPlaying()) {
            VDVideoViewController.getInstance(mActivity).onPause();
        }
        //将videoView从原来的父容器中移除
        View videoContainer = ((DDUIApplication) mContext.getApplicationContext()).videoContainer;
        if (videoContainer != null && videoContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) videoContainer.getParent();
            if (parent != null) {
                // Removes every child of that parent, not only the video container.
                parent.removeAllViews();
            }
        }
        curPlaypostion = -1;
    }

    @Override
    public DDSubContainerList getSubContainer(DDActionBar actionBar, DDOptionsBean options, int index, int top, int bottom) {
        // Unlike the scale list, the sub-container receives the action bar.
        DDSubContainerList mDDSubContainerList = new DDSubContainerList(actionBar, getActivity(), module, listConfig, component);
        int paddingTop;
        if(module!=null&&module.isTop){
            paddingTop = DDScreenUtils.to320(module.listPaddingTop);
        }else {
            paddingTop = top + DDScreenUtils.to320(module.listPaddingTop);
        }
        int paddingBottom = isNotHaveActionbar || isByModuleProtocolOpen ? bottom : DDScreenUtils.to320(module.uiPaddingBottom);
        mDDSubContainerList.setPadding(paddingTop, paddingBottom);
        mDDSubContainerList.setOption(options);
        return mDDSubContainerList;
    }

    @Override
    protected String getContainerType() {
        return "list_container";
    }
}
