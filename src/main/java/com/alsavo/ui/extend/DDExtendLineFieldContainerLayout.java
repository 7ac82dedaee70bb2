package com.alsavo.ui.extend;

import android.content.Context;
import android.widget.LinearLayout;

/** The extension lines of a row (vertical), or the fields of one group of a line (horizontal). */
public class DDExtendLineFieldContainerLayout extends LinearLayout {

    /**
     * VERTICAL for the lines of a row, HORIZONTAL for the fields of a group.
     */
    public DDExtendLineFieldContainerLayout(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
    }
}
