/*
 * Styles a TextView from a text-style config, and shows or hides it by its value. The
 * three-argument init adds a length limit and a one-line ellipsis to the basic styling.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.commons.config.DDTextStyle;
import com.alsavo.ui.utils.DDScreenUtils;

/** A text styled from the config; an empty value hides it. */
public class DDTextView extends TextView {

    public DDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Size, colours (the selected one when selected) and side margins of style. */
    public void init(DDTextStyle style) {
        if (style == null) {
            return;
        }
        // A size of 0 or less keeps the size set in the layout.
        if (style.textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        }
        if (style.textColor != null) {
            int normal = style.textColor.getColor();
            // Without a selected colour, both states use the normal colour.
            int selected = style.textSelectedColor == null ? normal : style.textSelectedColor.getColor();
            // The selected entry must come first, because a ColorStateList takes the first set
            // that matches and the empty set matches every state.
            setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal}));
        }
        // Margins apply only when the parent gave margin params; other params are left unchanged.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.leftMargin = DDScreenUtils.to320(style.marginLeft);
            params.rightMargin = DDScreenUtils.to320(style.marginRight);
            setLayoutParams(params);
        }
    }

    /**
     * init(style), then at most maxLength characters (0: no limit) and, with singleLine, one line
     * that ends in an ellipsis.
     */
    public void init(DDTextStyle style, int maxLength, boolean singleLine) {
        init(style);
        if (maxLength > 0) {
            // This replaces any filters already set on the view.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (singleLine) {
            setSingleLine(true);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setValue(String value) {
        setText(value);
        // GONE rather than INVISIBLE, so a null or empty value takes no space in the row.
        setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
