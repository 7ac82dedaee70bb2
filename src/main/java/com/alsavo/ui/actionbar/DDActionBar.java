package com.alsavo.ui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The bar on top of a screen: a back action on the left, a title in the middle, menus on the
 * right and a divider line at the bottom.
 */
public class DDActionBar extends RelativeLayout {

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    private final LinearLayout actionLayout;
    private final LinearLayout menuLayout;
    private final TextView titleView;
    private final View divider;
    private OnMenuClickListener menuListener;

    public DDActionBar(Context context) {
        super(context);
        // Opaque, matching getDesAlpha's 255 for a fully shown bar.
        setBackgroundDrawable(new ColorDrawable(0xff333333));
        actionLayout = new LinearLayout(context);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        // As tall as the bar so the action view centres vertically; menuLayout does the same on
        // the right.
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(actionLayout, left);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, whatever the widths of the left and right views.
        center.addRule(CENTER_IN_PARENT);
        addView(titleView, center);

        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(menuLayout, right);

        divider = new View(context);
        divider.setBackgroundColor(0x33000000);
        // One pixel tall whatever the screen density.
        LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, bottom);
    }

    public int getBarHeight() {
        // The same height DDBaseFragment uses for the bar and for the content's top margin.
        return DDScreenUtils.to320(44);
    }

    /** How far a list scrolls until a fading bar is fully shown. */
    public int getDefGradualPixel() {
        return DDScreenUtils.to320(150);
    }

    /** The alpha of a fully shown bar's background. */
    public int getDesAlpha() {
        return 255;
    }

    /** How far a fading bar is shown, 0 to 1: its title fades in with its background. */
    public void setRatio(double ratio) {
        // Only the title's alpha is set here.
        titleView.setAlpha((float) ratio);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The view on the left; a tap on it leaves the screen. */
    public void setActionView(View view) {
        // Keeps at most one action view: a new one replaces the old.
        actionLayout.removeAllViews();
        actionLayout.addView(view);
        // Replaces any click listener view had.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a context that is not an Activity, the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /** Shows view in the middle of the bar in place of the title, placed by gravity. */
    public void setTitleContent(View view, int gravity) {
        // The title is hidden; the content fills the whole bar and is drawn above the left and
        // right views.
        titleView.setVisibility(GONE);
        LinearLayout content = new LinearLayout(getContext());
        content.setGravity(gravity);
        content.addView(view);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        menuListener = listener;
    }

    /** Adds a menu on the right; a tap on it goes to the menu listener with mid. */
    public void addMenu(final int mid, View view) {
        // Menus line up left to right in the order they are added.
        menuLayout.addView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set before or after menus are
                // added.
                if (menuListener != null) {
                    menuListener.onMenuClick(mid, v);
                }
            }
        });
    }
}
