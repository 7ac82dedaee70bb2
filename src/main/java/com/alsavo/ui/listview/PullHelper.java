/*
 * Drives a list's pull-to-refresh header and load-more footer from its touch events and from
 * load-state calls. The list sends every touch event to dispatch, which runs onTouch and decides
 * whether the header or the list gets it. The header's height lives in the header box's layout
 * params: a drag sets it directly, and on release settleHeader animates it to the refresh height
 * or to 0. refreshing and loading are set when a request goes to the Callback; stopLoading clears
 * both, and disabling load-more also clears loading.
 */
package com.alsavo.ui.listview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pull-to-refresh header and the load-more footer of a list, and the touch rules that drive
 * them. XListView and MultiColumnListView each hold one.
 */
final class PullHelper {

    /** What the helper needs from its list. */
    interface Host {
        /** Whether the list shows its top, so a drag down pulls the header. */
        boolean isAtTop();

        boolean hasRows();

        /** The list's own touch handling (its super.dispatchTouchEvent). */
        boolean superDispatchTouchEvent(MotionEvent ev);
    }

    /** Where refresh and load-more requests go. */
    interface Callback {
        void onRefresh();

        void onLoadMore();
    }

    /** Finger px per px of header growth. */
    private static final float DRAG_RATIO = 2f;
    /**
     * Length in ms of the animation that brings the header to its resting height.
     */
    private static final int SETTLE_MS = 250;

    final View header;
    final View footer;
    private final View headerBox;
    private final TextView headerText;
    private final TextView headerTime;
    private final ProgressBar headerBar;
    private final View footerContent;
    private final TextView footerText;
    private final ProgressBar footerBar;
    /**
     * Header height in px while a refresh runs; a release with the header taller than this starts
     * a refresh.
     */
    private final int refreshHeight;
    private final Host host;
    private Callback callback;
    /**
     * The running settle animation, if any. It is cancelled before a new one starts and when a
     * drag takes the header, so two writers never set its height at once.
     */
    private ValueAnimator settle;
    /**
     * y of the previous event, so each move adds only its own step.
     */
    private float lastY;
    /**
     * Header height as a float during a drag, so the half steps from DRAG_RATIO add up instead of
     * being lost to rounding: a 1 px move adds 0.5.
     */
    private float pulled;
    /**
     * True while the current gesture drives the header rather than the list.
     */
    private boolean pulling;
    private boolean refreshing;
    private boolean loading;
    private boolean loadEnabled;

    PullHelper(Context context, Host host) {
        this.host = host;
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.dd_list_header, null);
        headerBox = header.findViewById(R.id.dd_list_header_box);
        headerText = (TextView) header.findViewById(R.id.dd_list_header_text);
        headerTime = (TextView) header.findViewById(R.id.dd_list_header_time);
        headerBar = (ProgressBar) header.findViewById(R.id.dd_list_header_bar);
        footer = inflater.inflate(R.layout.dd_list_footer, null);
        footerContent = footer.findViewById(R.id.dd_list_footer_content);
        footerText = (TextView) footer.findViewById(R.id.dd_list_footer_text);
        footerBar = (ProgressBar) footer.findViewById(R.id.dd_list_footer_bar);
        refreshHeight = context.getResources().getDimensionPixelSize(R.dimen.dd_list_header_height);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Load-more starts off: the footer content is hidden and loadMore returns early until the
        // list enables it.
        setLoadEnabled(false);
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    boolean hasRows() {
        return host.hasRows();
    }

    /**
     * Routes a touch event of the list: the header takes the gesture while it is pulled, the list
     * gets the rest. The list's own tracking is cancelled when the pull starts and restarted with
     * a down event when the pull ends within the gesture.
     */
    boolean dispatch(MotionEvent ev) {
        boolean was = pulling;
        boolean took = onTouch(ev);
        // onTouch turns pulling on or off only during a move. When the pull starts, the list gets
        // a cancel so it drops its own scroll or press. When a drag brings the header back to its
        // base, the list gets the move as a down, so its tracking restarts from here.
        if (took != was && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A copy is sent so the original event keeps its action; the copy is recycled after
            // use.
            MotionEvent e = MotionEvent.obtain(ev);
            e.setAction(took ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_DOWN);
            host.superDispatchTouchEvent(e);
            e.recycle();
        }
        // While the header takes an event, the list does not see it.
        return took || host.superDispatchTouchEvent(ev);
    }

    private boolean onTouch(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                lastY = y;
                // The lowest height a drag can leave. While refreshing it is refreshHeight, which
                // keeps the spinner in view; otherwise it is 0.
                int base = refreshing ? refreshHeight : 0;
                if (!pulling) {
                    // A pull starts only when the list is at its top and the finger moves down, or
                    // when the header is already above its base (for example while settling), so
                    // an upward move can push a shown header back.
                    if (!host.isAtTop() || (dy <= 0 && headerHeight() <= base)) {
                        return false;
                    }
                    // Stop the settle animation so it cannot overwrite the dragged height; the
                    // drag continues from the height the header has reached.
                    if (settle != null) {
                        settle.cancel();
                    }
                    pulled = headerHeight();
                }
                // Example with refreshHeight 100, not refreshing: the finger moves down 30, so
                // pulled is 15. It then moves up 40, giving 15 - 20 = -5, which is clamped to 0;
                // pulling ends and the list gets a down.
                pulled = Math.max(base, pulled + dy / DRAG_RATIO);
                setHeaderHeight(Math.round(pulled));
                if (!refreshing) {
                    headerText.setText(pulled > refreshHeight ? R.string.dd_list_release : R.string.dd_list_pull);
                }
                // The header keeps the gesture only while it is above base.
                pulling = pulled > base;
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                // A release past refreshHeight starts a refresh unless one is already running. The
                // text and spinner change before the callback runs.
                if (!refreshing && headerHeight() > refreshHeight) {
                    refreshing = true;
                    headerText.setText(R.string.dd_list_refreshing);
                    headerBar.setVisibility(View.VISIBLE);
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
                // Rests at refreshHeight whenever a refresh runs, including one that began before
                // this pull; otherwise the header closes.
                settleHeader(refreshing ? refreshHeight : 0);
                return true;
            default:
                // Other actions, such as extra pointers, go to the header for as long as it is
                // pulled.
                return pulling;
        }
    }

    /** Asks for the next page once, until stopLoading. */
    void loadMore() {
        // At most one request runs at a time, and none runs during a refresh or with load-more
        // disabled.
        if (!loadEnabled || loading || refreshing) {
            return;
        }
        // Set before the callback, so a loadMore made from inside onLoadMore returns early.
        loading = true;
        footerText.setText(R.string.dd_list_loading);
        footerBar.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onLoadMore();
        }
    }

    /** Ends a refresh and a load-more. */
    void stopLoading() {
        if (refreshing) {
            refreshing = false;
            headerBar.setVisibility(View.GONE);
            headerText.setText(R.string.dd_list_pull);
            // If a drag is on, the header is left to the finger; its release then settles to 0
            // because refreshing is now false.
            if (!pulling) {
                settleHeader(0);
            }
        }
        // Runs even when no load was going, so the footer always goes back to its idle text.
        loading = false;
        footerText.setText(R.string.dd_list_more);
        footerBar.setVisibility(View.GONE);
    }

    void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
        // Hides only the footer's content; the footer view stays in the list.
        footerContent.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            loading = false;
            footerText.setText(R.string.dd_list_more);
            footerBar.setVisibility(View.GONE);
        }
    }

    void setFooterBg(int color) {
        footer.setBackgroundColor(color);
    }

    /** Shows the last refresh time, given as System.currentTimeMillis() in decimal. */
    void setRefreshTime(String millis) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text, so such input
        // leaves the earlier time shown.
        try {
            String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
            headerTime.setText(headerTime.getResources().getString(R.string.dd_list_time, time));
            headerTime.setVisibility(View.VISIBLE);
        } catch (NumberFormatException e) {
            // not a time: the header keeps what it showed
        }
    }

    void setProgressBarColor(int color) {
        for (ProgressBar bar : new ProgressBar[]{headerBar, footerBar}) {
            Drawable d = bar.getIndeterminateDrawable();
            if (d != null) {
                // mutate keeps the tint from spreading to other drawables that share this one's
                // state.
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    int headerHeight() {
        // Reads the height set through the layout params, not the measured height.
        return headerBox.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerBox.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, which avoids a layout pass on moves
        // that round to the same height.
        if (lp.height != height) {
            lp.height = height;
            headerBox.setLayoutParams(lp);
        }
    }

    private void settleHeader(int target) {
        if (settle != null) {
            settle.cancel();
        }
        // Starts from the current height, so a settle that replaces another continues from where
        // the header is.
        settle = ValueAnimator.ofInt(headerHeight(), target).setDuration(SETTLE_MS);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        settle.start();
    }
}
