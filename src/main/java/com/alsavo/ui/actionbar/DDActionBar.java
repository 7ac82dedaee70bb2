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
 * The bar on top of a screen: a back action on the left, a title in the middle.
 */
public class DDActionBar extends RelativeLayout {
    private final LinearLayout actionLayout;
    private final TextView titleView;

    public DDActionBar(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(0xff333333));
        actionLayout = new LinearLayout(context);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(actionLayout, left);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(titleView, center);
    }

    public int getBarHeight() {
        return DDScreenUtils.to320(44);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The view on the left; a tap on it leaves the screen. */
    public void setActionView(View view) {
        actionLayout.removeAllViews();
        actionLayout.addView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }
}
