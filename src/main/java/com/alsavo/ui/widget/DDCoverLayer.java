package com.alsavo.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alsavo.ui.R;

/**
 * The cover over a screen's content: a loading spinner, a failure picture with a retry text, an
 * empty text, or nothing. A tap on the failure or empty state goes to its listener.
 */
public class DDCoverLayer extends FrameLayout {
    private final ProgressBar loading;
    private final View failure;
    private final View empty;
    private View.OnClickListener failureListener;
    private View.OnClickListener emptyListener;

    public DDCoverLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.dd_cover_content, this, true);
        loading = (ProgressBar) findViewById(R.id.dd_cover_loading);
        failure = findViewById(R.id.dd_cover_failure);
        empty = findViewById(R.id.dd_cover_empty);
        // A background set in XML is kept. The default is used only when there is none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.dd_cover_bg);
        }
        // clickable in every state, so no touch reaches the content while the cover shows
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failure is checked before empty. While loading, the tap is consumed and nothing
                // is called.
                View.OnClickListener l = failure.getVisibility() == VISIBLE ? failureListener
                        : empty.getVisibility() == VISIBLE ? emptyListener : null;
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        // The cover starts hidden.
        hideAll();
    }

    public void showLoading() {
        show(loading);
    }

    public void showFailure() {
        show(failure);
    }

    public void showEmpty() {
        show(empty);
    }

    /** Hides the cover, so touches reach the content. */
    public void hideAll() {
        show(null);
        // show(null) hides all three states first, then the cover itself leaves the layout.
        setVisibility(GONE);
    }

    public void setProgressBarColor(int color) {
        Drawable d = loading.getIndeterminateDrawable();
        if (d != null) {
            // mutate() keeps the tint off the drawable state that other progress bars may share.
            d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setFailureClickLisntener(View.OnClickListener l) {
        failureListener = l;
    }

    public void setEmptyClickListener(View.OnClickListener l) {
        emptyListener = l;
    }

    private void show(View state) {
        // Any show call makes the cover visible again after hideAll.
        setVisibility(VISIBLE);
        loading.setVisibility(state == loading ? VISIBLE : GONE);
        failure.setVisibility(state == failure ? VISIBLE : GONE);
        empty.setVisibility(state == empty ? VISIBLE : GONE);
    }
}
