package com.alsavo.commons.config;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

/** The look of a list and of its rows; sizes are of the 320 px wide design. */
public class DDListConfig implements Serializable {
    /**
     * The style of rows without a look of their own, through getStyleOrIndex.
     */
    public int style;
    public DDTextStyle title;
    public DDTextStyle brief;
    public DDIndexPic indexPic;
    public DDDivider divider;
    public String marginLeft;
    public String marginRight;
    public String itemPaddingLeft;
    public String itemPaddingRight;
    public DDColor bg;
    /** The left menu of a category menu screen. */
    public DDCategoryMenu categoryMenu;
    /** The row of page titles of a submodules screen. */
    public DDColumn column;
    /** Extension lines over the row's picture. */
    public ArrayList<DDExtendLine> picExtendLines;
    /** Extension lines in the row, under its texts. */
    public ArrayList<DDExtendLine> extendLines;
    /** Row heights of a scale list: the rows shrink to the min and the top row grows to the max. */
    public int itemMinHeight;
    public int itemMaxHeight;
    /** The columns of a waterfall list; null for the default. */
    public Integer eachLineCount;

    public int getStyle() {
        return style;
    }

    /** Valid when it gives the title, summary and picture styles that rows read. */
    public boolean isValid() {
        // Check it before drawing rows; a null title, brief or indexPic makes it invalid.
        return title != null && brief != null && indexPic != null;
    }

    public int getBackgroundColor(Context context) {
        // White when the config gives no background; context is not used.
        return bg == null ? Color.WHITE : bg.getColor();
    }
}
