package com.alsavo.commons.config;

import android.content.res.ColorStateList;

import java.io.Serializable;

/**
 * The row of page titles of a submodules screen: where it sits (style 0: at the top, else in the
 * content below the pages), its height, tab space and text size (of the 320 px design, sp), its
 * indicator (cursorType 0 line, 1 block) and colours.
 */
public class DDColumn implements Serializable {
    public Integer style;
    public int height;
    public int textSize;
    public int space;
    /** The titles share the width equally. */
    public boolean isSplit;
    public int cursorType;
    public DDColor cursorColor;
    public DDColor textCurColor;
    public DDColor textNorColor;
    /** The background of the normal segments. */
    public DDColor bgColor;
    /** The background of the tab strip. */
    public DDColor bg;

    /** The title colour, textCurColor for the selected title. */
    public ColorStateList getTextColor() {
        // Grey when no normal colour is given; the selected colour falls back to the normal one.
        int normal = textNorColor == null ? 0xff666666 : textNorColor.getColor();
        int selected = textCurColor == null ? normal : textCurColor.getColor();
        // Selected comes first: a ColorStateList uses the first matching state set, and the empty
        // set matches every state.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal});
    }
}
