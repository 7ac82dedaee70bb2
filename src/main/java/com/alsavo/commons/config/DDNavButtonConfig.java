package com.alsavo.commons.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.alsavo.ui.R;

import java.io.Serializable;

/**
 * The look of a navigation button: its layout style (0 to 5), margins, paddings, the space
 * between picture and title and the picture's size, all of the 320 px wide design; its title, its
 * background colours and its pictures (drawable names of the app), normal and selected.
 */
public class DDNavButtonConfig implements Serializable {
    /**
     * One state-set array, shared by every state list built here.
     */
    private static final int[] SELECTED = {android.R.attr.state_selected};

    public int style;
    public String marginLeft;
    public String marginTop;
    public String marginRight;
    public String marginBottom;
    public String paddingLeft;
    public String paddingTop;
    public String paddingRight;
    public String paddingBottom;
    public DDTextStyle title;
    public String titleText;
    public String space;
    /** The picture's width and height, 20 by 20 when the config gives none. */
    public DDIndexPic btnImgCfg = new DDIndexPic();
    public DDColor navBarBg;
    public DDColor navBarSelectedBg;
    /** Without a picture named the button shows the drop-down arrow. */
    public String navBarPic;
    public String navBarSelectedPic;

    {
        // Runs in every constructor, so a config that sets no btnImgCfg keeps 20 by 20; a
        // btnImgCfg from the config replaces this object with its own sizes.
        btnImgCfg.width = 20;
        btnImgCfg.height = 20;
    }

    public int getStyle() {
        return style;
    }

    /** The background colour, the selected one while selected; none when the config gives none. */
    public Drawable getNavBarBg(Context context) {
        return states(navBarBg == null ? null : navBarBg.getDrawable(context),
                navBarSelectedBg == null ? null : navBarSelectedBg.getDrawable(context));
    }

    /** The title's colours (white and amber when the config gives none), the selected one while selected. */
    public ColorStateList getNavBarText(Context context) {
        // A title without textColor, not only a missing title, falls back to the resource colour.
        int normal = title == null || title.textColor == null
                ? context.getResources().getColor(R.color.nav_button_text) : title.textColor.getColor();
        int selected = title == null || title.textSelectedColor == null
                ? context.getResources().getColor(R.color.nav_button_text_selected) : title.textSelectedColor.getColor();
        // Selected first, since the empty state set matches every state and would hide it.
        return new ColorStateList(new int[][]{SELECTED, {}}, new int[]{selected, normal});
    }

    /** The picture, the selected one while selected. */
    public Drawable getNavBarPic(Context context) {
        // With no picture named, the drop-down arrow pair is used, and navBarSelectedPic is not
        // read.
        if (navBarPic == null) {
            return states(context.getResources().getDrawable(R.drawable.dd_nav_menu),
                    context.getResources().getDrawable(R.drawable.dd_nav_menu_selected));
        }
        return states(drawable(context, navBarPic), drawable(context, navBarSelectedPic));
    }

    private static Drawable drawable(Context context, String name) {
        // getIdentifier gives 0 for a name the resources lack; a null name skips the lookup.
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    /** normal, and selected while selected; null when neither is given. */
    private static Drawable states(Drawable normal, Drawable selected) {
        // Null rather than an empty StateListDrawable, which would draw nothing.
        if (normal == null && selected == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        // The selected state goes in first: a StateListDrawable uses the first matching state set,
        // and the empty set matches every state, so added first it would hide the selected one.
        if (selected != null) {
            drawable.addState(SELECTED, selected);
        }
        // With only a selected drawable, nothing is drawn while not selected.
        if (normal != null) {
            drawable.addState(new int[0], normal);
        }
        return drawable;
    }
}
