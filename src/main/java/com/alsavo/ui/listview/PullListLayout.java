package com.alsavo.ui.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsavo.ui.R;
import com.alsavo.ui.widget.DDCoverLayer;

/**
 * A list with a DDCoverLayer over it, which turns the list's refresh and load-more requests and
 * the cover's retry taps into DataLoadListener calls. L is the list, S the layout itself.
 */
abstract class PullListLayout<L extends View, S> extends FrameLayout {
    /**
     * One main-thread handler shared by all layouts.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final L list;
    private final PullHelper pull;
    private final DDCoverLayer cover;
    private DataLoadListener<S> loadListener;

    PullListLayout(Context context, AttributeSet attrs, L list, PullHelper pull) {
        super(context, attrs);
        this.list = list;
        this.pull = pull;
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated against this layout so its root's layout params apply. It is added after the
        // list, so it draws over it.
        cover = (DDCoverLayer) LayoutInflater.from(context).inflate(R.layout.dd_include_coverlayer, this, false);
        addView(cover);
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the failure or empty cover shows loading, then asks again for the
                // first page.
                cover.showLoading();
                load(true);
            }
        };
        cover.setFailureClickLisntener(reload);
        cover.setEmptyClickListener(reload);
        // Refresh asks for the first page (isRefresh true); load-more asks for the next one
        // (false).
        pull.setCallback(new PullHelper.Callback() {
            @Override
            public void onRefresh() {
                load(true);
            }

            @Override
            public void onLoadMore() {
                load(false);
            }
        });
    }

    public L getListView() {
        return list;
    }

    public void setListLoadCall(DataLoadListener<S> l) {
        loadListener = l;
    }

    /** Tints the cover's and the list's spinners. */
    public void setProgressBarColor(int color) {
        cover.setProgressBarColor(color);
        pull.setProgressBarColor(color);
    }

    /**
     * Shows the loading cover and asks for the first page on the main thread after the call that
     * made the list returns, so the option its container sets then goes with the first request.
     */
    public void firstLoad() {
        cover.showLoading();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                load(true);
            }
        });
    }

    /** Ends the running load; with no rows the failure cover shows, whose tap loads again. */
    public void showFailure() {
        pull.stopLoading();
        // With rows on screen, a failure only ends the spinners and the list stays visible.
        if (pull.hasRows()) {
            cover.hideAll();
        } else {
            cover.showFailure();
        }
    }

    public void updateRefreshTime(String millis) {
        pull.setRefreshTime(millis);
    }

    /** Ends the running load and shows the list, or the empty cover when hasData is false. */
    public void showData(boolean hasData) {
        pull.stopLoading();
        if (hasData) {
            cover.hideAll();
        } else {
            cover.showEmpty();
        }
    }

    @SuppressWarnings("unchecked")
    private void load(boolean isRefresh) {
        // With no listener the request is dropped, and the header, footer and cover keep loading
        // until showData or showFailure.
        if (loadListener != null) {
            // The cast holds only while S is the subclass itself, as ScaleListViewLayout declares.
            loadListener.onLoadData((S) this, isRefresh);
        }
    }
}
