/*
 * Runs the support ViewPager's own touch handling, but an IllegalArgumentException thrown inside
 * it is swallowed and the event counts as neither intercepted nor handled, so the pager lives on
 * and takes up the next event.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that survives the pointer-index errors a zoomed page's multi-touch can cause.
 */
public class DDViewPager extends ViewPager {

    public DDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False lets the child keep the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
