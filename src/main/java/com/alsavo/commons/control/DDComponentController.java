package com.alsavo.commons.control;

import android.content.Context;

import com.alsavo.app.list.v2.ItemView16;
import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.ui.component.v2.CmpItemView1_1;
import com.alsavo.ui.component.v2.CmpItemView1_2;
import com.alsavo.ui.component.v2.CmpItemView1_3;
import com.alsavo.ui.component.v2.CmpItemView1_4;
import com.alsavo.ui.component.v2.DDComponentFilterMenu;
import com.alsavo.ui.component.v2.DDComponentItemCard;
import com.alsavo.ui.component.v2.ItemViewNone;

import java.util.Arrays;
import java.util.List;

/**
 * Which row view shows a row of a list: by the row's component_ui, "item" (styles 1 to 4 are the
 * CmpItemView1_x), "photos" (ItemView16), "card" and "filter_menu"; the view types of the
 * adapter are the positions in ITEM_VIEWS (the last for rows the app can't show), then ItemView16
 * in its second layout, then the item and photos rows drawn in the list's look.
 */
public class DDComponentController {
    /**
     * The positions here are view types, so adding or moving a class shifts every later type;
     * ItemViewNone must stay last, as unknown rows take the last position.
     */
    private static final List<Class<?>> ITEM_VIEWS = Arrays.<Class<?>>asList(CmpItemView1_1.class, CmpItemView1_2.class,
            CmpItemView1_3.class, CmpItemView1_4.class, ItemView16.class, DDComponentItemCard.class,
            DDComponentFilterMenu.class, ItemViewNone.class);
    /**
     * The extra types follow the list: with its 8 classes, 8 is ItemView16 in its second layout, 9
     * and 10 the list-look item and photos rows.
     */
    private static final int PHOTOS_LAYOUT_2 = ITEM_VIEWS.size();
    private static final int LIST_LOOK_ITEM = PHOTOS_LAYOUT_2 + 1;
    private static final int LIST_LOOK_PHOTOS = PHOTOS_LAYOUT_2 + 2;

    private static Class<?> itemViewClass(String componentUi, int style) {
        if ("item".equals(componentUi)) {
            // Item styles outside 1 to 4 fall back to CmpItemView1_1.
            return ITEM_VIEWS.get(style >= 1 && style <= 4 ? style - 1 : 0);
        } else if ("photos".equals(componentUi)) {
            return ItemView16.class;
        } else if ("card".equals(componentUi)) {
            return DDComponentItemCard.class;
        } else if ("filter_menu".equals(componentUi)) {
            return DDComponentFilterMenu.class;
        }
        // Null for an unknown or null componentUi.
        return null;
    }

    public static int getCmpItemViewCount(String containerType, DDComponentConfig config) {
        // Every type getCmpItemViewIndex returns lies in 0 to LIST_LOOK_PHOTOS; the arguments
        // don't change the count.
        return LIST_LOOK_PHOTOS + 1;
    }

    /**
     * Two rows get one type when they are drawn by the same view class and layout. A row without
     * a look of its own is drawn in the list's look, the same for all such rows of a list.
     */
    public static int getCmpItemViewIndex(DDComponentBean item) {
        String ui = item.config == null ? null : item.config.component_ui;
        // Checked before the style lookup, because such rows have no style of their own; a row
        // with no config at all takes the paths below.
        if (item.config != null && item.config.style == null && ("item".equals(ui) || "photos".equals(ui))) {
            return "item".equals(ui) ? LIST_LOOK_ITEM : LIST_LOOK_PHOTOS;
        }
        // With no list config passed, a row without a style counts as style 0.
        int style = item.getStyleOrIndex(ui, null);
        Class<?> view = itemViewClass(ui, style);
        // Photos rows use ItemView16 for any style; style 1 selects its second layout and so needs
        // a type of its own.
        if (view == ItemView16.class && style == 1) {
            return PHOTOS_LAYOUT_2;
        }
        // Every row the app can't show shares ItemViewNone's type.
        return view == null ? ITEM_VIEWS.size() - 1 : ITEM_VIEWS.indexOf(view);
    }

    /** A new row view for the row, or null for a row the app can't show. */
    public static Object getCmpItemView(String containerType, String componentUi, int style, Context context,
                                        DDModule module, DDListConfig config, int contentPosition) {
        // style picks the class only for item rows; containerType and contentPosition don't affect
        // the view.
        Class<?> view = itemViewClass(componentUi, style);
        if (view == null) {
            return null;
        }
        try {
            // Each row view class needs a public (Context, DDModule, DDListConfig) constructor, or
            // this throws IllegalStateException.
            return view.getConstructor(Context.class, DDModule.class, DDListConfig.class).newInstance(context, module, config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
