/*
 * Sizes and colours a divider line from its config: its height is the config height scaled from
 * the 320 px design, and its colour comes from the config background when one is set.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.commons.config.DDDivider;
import com.alsavo.ui.utils.DDScreenUtils;

/** The divider line under a row. */
public class DDDividerView extends View {

    public DDDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Thickness and colour of the divider config. */
    public void initHorizontalLine(DDDivider divider) {
        if (divider == null) {
            return;
        }
        // The view must already have layout params, from inflation or from being added to a
        // parent, or this step fails.
        ViewGroup.LayoutParams params = getLayoutParams();
        // A height that scales below 1 px is still drawn as 1 px.
        params.height = Math.max(1, DDScreenUtils.to320(divider.height));
        setLayoutParams(params);
        if (divider.bg != null) {
            setBackgroundColor(divider.bg.getColor());
        }
    }
}
