package com.alsavo.commons.config;

import android.content.res.ColorStateList;

/**
 * The look of a component: a list look, plus the tab strip of a filter node, the cards of a card
 * component and the buttons of a filter menu.
 */
public class DDComponentCfg extends DDListConfig {
    public boolean isVisiable;
    public int cursorType;
    public DDColor cursorColor;
    public int height;
    public int strokeWidth;
    public DDColor strokeColor;
    public int cornerRadius;
    public int space;
    public boolean isSplit;
    public int textSize;
    public DDColor textColor;
    public DDColor textSelectedColor;
    public int itemCount;
    public DDColor itemNorBg;

    /** The text colour, and the selected one for a selected tab. */
    public ColorStateList getTextColor() {
        // Grey when no text colour is given; without textSelectedColor a selected tab looks the
        // same.
        int normal = textColor == null ? 0xff666666 : textColor.getColor();
        int selected = textSelectedColor == null ? normal : textSelectedColor.getColor();
        // Selected first, since the empty state set matches every state and would hide it.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal});
    }
}
