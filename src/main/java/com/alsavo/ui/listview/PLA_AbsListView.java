/*
 * Turns vertical touch gestures into content scrolls for a subclass: a drag past the touch slop
 * takes the gesture from children and moves the content by each finger step, and a fast release
 * starts an OverScroller fling stepped once per animation frame. Both go through scrollContentBy,
 * which reports how far the content really moved, and the listener hears a scroll state only when
 * it changes.
 */
package com.alsavo.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * A vertically scrolling list base: touch drag and fling move the content through scrollContentBy,
 * and the scroll listener hears the scroll state and what shows.
 */
public abstract class PLA_AbsListView extends ViewGroup {

    /** Hears the scroll state and the shown items, numbered as in ListView. */
    public interface OnScrollListener {
        /**
         * The same values as ListView's scroll states.
         */
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private OnScrollListener scrollListener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private VelocityTracker velocity;
    private float downY;
    private float lastY;
    private boolean dragging;
    private int flingY;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // The fling ended on its own, so the list goes idle.
            if (!scroller.computeScrollOffset()) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            // The fling starts at y 0; flingY keeps the last y so each frame moves by the change
            // only.
            int dy = scroller.getCurrY() - flingY;
            flingY = scroller.getCurrY();
            // A move of 0 means the content hit an end, so the fling stops there rather than
            // running on.
            if (dy != 0 && scrollContentBy(dy) == 0) {
                scroller.abortAnimation();
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            postOnAnimation(this);
        }
    };

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /** Moves the content up by dy px (down when negative) as far as it goes; returns the px moved. */
    abstract int scrollContentBy(int dy);

    /**
     * Subclasses call this after each layout with the first shown item, the shown count and the
     * total.
     */
    void reportScroll(int first, int count, int total) {
        if (scrollListener != null) {
            scrollListener.onScroll(this, first, count, total);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once a drag starts, taking the gesture from the child that had it.
        return track(ev, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claims every gesture, so a drag also works where no child took the down event.
        track(ev, true);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fling so no frame runs after detach.
        removeCallbacks(flingStep);
        scroller.abortAnimation();
        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Follows a gesture; scrolls when the list has it (own); returns whether the list drags. */
    private boolean track(MotionEvent ev, boolean own) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                // a touch during a fling stops it and holds the list
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                removeCallbacks(flingStep);
                if (dragging) {
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    // Measuring from here, not from the down point, keeps the slop distance from
                    // jumping the content.
                    lastY = y;
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                    if (getParent() != null) {
                        // Keeps parents from taking the drag once the list has it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                int dy = (int) (lastY - y);
                if (dragging && own && dy != 0) {
                    // lastY moves by the whole px scrolled only, so the fraction carries over;
                    // e.g. lastY 100.0 and y 97.6 give dy 2 and lastY 98.0.
                    lastY -= dy;
                    scrollContentBy(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in px per second, capped at the system maximum.
                    velocity.computeCurrentVelocity(1000, maxFling);
                    int v = (int) velocity.getYVelocity();
                    if (Math.abs(v) > minFling) {
                        flingY = 0;
                        // Negated because a finger moving down (positive velocity) must scroll the
                        // content down, a negative dy; the y bounds are open, so scrollContentBy
                        // decides where it stops.
                        scroller.fling(0, 0, 0, -v, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(flingStep);
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                break;
            default:
                break;
        }
        return dragging;
    }

    private void endTouch() {
        dragging = false;
        // The tracker is given back; the next event obtains a new one.
        velocity.recycle();
        velocity = null;
    }

    private void setScrollState(int state) {
        // Listeners hear only real changes.
        if (state != scrollState) {
            scrollState = state;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, state);
            }
        }
    }
}
