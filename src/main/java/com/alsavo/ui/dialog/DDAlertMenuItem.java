package com.alsavo.ui.dialog;

/** One choice of a DDAlert menu: a title, and for grid menus an icon and a text colour. */
public class DDAlertMenuItem {
    public int iconRes;
    public String title;
    public String textColor;

    /**
     * Menus of titles only: iconRes 0 and a null colour give no icon and dark grey text.
     */
    public DDAlertMenuItem(String title) {
        this.title = title;
    }

    public DDAlertMenuItem(int iconRes, String title, String textColor) {
        this(title);
        this.iconRes = iconRes;
        this.textColor = textColor;
    }
}
