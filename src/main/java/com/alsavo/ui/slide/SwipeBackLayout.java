/*
 * Moves an activity's content with a rightward drag begun near the left edge, and finishes the
 * activity on release. attachToActivity must be called first: it moves the decor view's first
 * child into this layout and puts this layout into the decor. onInterceptTouchEvent watches each
 * gesture and takes it once it is a clear rightward drag; onTouchEvent then moves the content and
 * decides what happens on release.
 */
package com.alsavo.ui.slide;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * Wraps an activity's window content: a drag to the right that starts at the left edge moves the
 * content with the finger, and finishes the activity when it is let go past a third of the width.
 */
public class SwipeBackLayout extends FrameLayout {
    private Activity activity;
    private View content;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    private boolean startsAtEdge() {
        // Judged by the down x alone, against DDScreenUtils.to320(20).
        return downX <= DDScreenUtils.to320(20);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsAtEdge()) {
            float dx = ev.getX() - downX;
            // Takes the gesture once the finger has moved right by more than the touch slop and
            // further across than up or down. Example: with a slop of 8, dx 10 and dy 4 start a
            // drag.
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamped at 0, so a move to the left of the start leaves the content at 0 instead of
        // shifting it left.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A down that reaches here because no child consumed it is claimed only at the
                // edge, so the rest of the gesture also comes here.
                return startsAtEdge();
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example with a width of 900: a release at dx 301 finishes the activity, while
                // one at 300 snaps the content back.
                if (dx > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                return true;
            default:
                return true;
        }
    }
}
