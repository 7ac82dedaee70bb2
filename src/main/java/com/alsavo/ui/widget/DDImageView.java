/*
 * An ImageView used for a row's picture; it adds no behaviour of its own.
 */
package com.alsavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The picture of a row. */
public class DDImageView extends ImageView {

    public DDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
