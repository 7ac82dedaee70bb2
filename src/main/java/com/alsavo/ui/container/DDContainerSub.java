/*
 * Hosts routed fragments inside one FrameLayout and keeps one fragment per Uri. loadModel reuses a
 * cached fragment or creates one from the Uri with DDUri.getFragmentByUri, adds the fixed top
 * height to its existing arguments, caches it, and then replaces the frame's content with it.
 * getView returns the frame so the owner can place it in its layout.
 */
package com.alsavo.ui.container;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDUri;

import java.util.HashMap;

public class DDContainerSub {
    private FrameLayout rootView;
    private FragmentManager fm;
    private int totalFixedViewHeight = 0;
    /**
     * Keyed by Uri, so selecting the same uri again reuses the same fragment instance and its
     * state.
     */
    private HashMap<Uri, Fragment> cacheFragments = new HashMap<Uri, Fragment>();

    public DDContainerSub(Context context, FragmentManager fm, int totalFixedViewHeight) {
        this.fm = fm;
        this.totalFixedViewHeight = totalFixedViewHeight;
        rootView = (FrameLayout) DDUIApplication.getView(context, R.layout.dd_contain_sub);
    }

    public void loadModel(Uri uri) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = cacheFragments.get(uri);
        if (fragment == null) {
            fragment = DDUri.getFragmentByUri(uri, true);

            // 给根据路由创建的容器传入固定高度
            Bundle bundle = fragment.getArguments();
            // The height is passed only when the routed fragment already has arguments; otherwise
            // it gets no fixed height.
            if (bundle != null) {
                bundle.putInt("father_fixed_view_height", totalFixedViewHeight);
                fragment.setArguments(bundle);
            }

            cacheFragments.put(uri, fragment);
        }
        // commitAllowingStateLoss does not throw when called after state is saved, but the switch
        // can be lost if the fragment state is restored.
        ft.replace(R.id.v_dd_contain_sub, fragment).commitAllowingStateLoss();
    }

    public View getView() {
        return rootView;
    }

}
