package com.alsavo.commons.config;

import java.io.Serializable;

/**
 * The left menu of a category menu screen: its share of the screen width, its rows (style 0 text
 * only, 1 icon and text; icon size of the 320 px design) and their colours, normal and selected.
 */
public class DDCategoryMenu implements Serializable {
    /** The menu's width as a part of the screen width (at most 0.5). */
    public float scale;
    /**
     * 0 text only, 1 icon and text; iconWidth and iconHeight apply to style 1.
     */
    public int style;
    public int iconWidth;
    public int iconHeight;
    public DDColor itemNorBg;
    public DDColor itemPreBg;
    /** The line under the selected row of the icon style. */
    public DDColor cursorColor;
    public DDTextStyle title;
    public DDDivider divider;
}
