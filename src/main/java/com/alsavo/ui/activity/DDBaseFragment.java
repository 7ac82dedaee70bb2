package com.alsavo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavo.ui.actionbar.DDActionBar;

/**
 * A screen: its action bar on top, and the content view below the bar or, when
 * isBelowActionBar() is false, under it across the whole screen.
 */
public abstract class DDBaseFragment extends Fragment implements DDActionBar.OnMenuClickListener {
    protected Context mContext;
    protected Activity mActivity;
    protected DDActionBar actionBar;
    /** The root of the screen, holding the content and the bar. */
    protected FrameLayout rootLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(mContext);
        // Made before initActionBar and getContentView so both can use the bar.
        actionBar = new DDActionBar(mContext);
        actionBar.setOnMenuClickListener(this);
        initActionBar();
        View content = getContentView(inflater);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Checked once, after initActionBar: a bar hidden there leaves no gap, but later
        // visibility changes don't move the content.
        if (isBelowActionBar() && actionBar.getVisibility() != View.GONE) {
            params.topMargin = actionBar.getBarHeight();
        }
        rootLayout.addView(content, params);
        // Added after the content so it draws over it when the content fills the screen.
        rootLayout.addView(actionBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, actionBar.getBarHeight()));
        return rootLayout;
    }

    protected abstract View getContentView(LayoutInflater inflater);

    protected boolean isBelowActionBar() {
        return true;
    }

    /** Sets up the bar before the content is made; screens add their title and actions. */
    protected void initActionBar() {
    }

    /** A tap on a menu that initActionBar added to the bar. */
    @Override
    public void onMenuClick(int mid, View v) {
    }

    /** An icon for the bar, as tall as the bar. */
    protected View getActionView(int drawableResId) {
        ImageView view = new ImageView(mContext);
        view.setImageResource(drawableResId);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int size = actionBar.getBarHeight();
        // Square, as tall as the bar.
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    /** The back key, offered here first by a BackHandledInterface activity; true consumes it. */
    public boolean onFragmentBackHandle(int keyCode, KeyEvent event) {
        // false leaves the back key to the activity.
        return false;
    }
}
