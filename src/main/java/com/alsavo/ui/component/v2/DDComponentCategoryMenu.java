/*
 * Builds a vertical category menu: a FrameLayout holding a ListView whose rows follow a
 * DDCategoryMenu config, either as text only or as icon plus text. updateMenuList turns component
 * beans into Menu rows (title, url, normal and selected icon), gives them to the inner MenuAdapter
 * and reports the selected row's url to the OnItemChangeListener. The adapter remembers the last
 * view it bound for each position, so a click can restyle the old and new rows directly instead of
 * rebinding the list. currSelect is the selection index shared by the click handler, the row
 * binders and updateMenuList. The constructor must run first, because it creates the ListView the
 * adapter is attached to.
 */
package com.alsavo.ui.component.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.config.DDCategoryMenu;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.image.DDImageLoader;
import com.alsavo.ui.R;
import com.alsavo.ui.context.DDUIApplication;
import com.alsavo.ui.utils.DDScreenUtils;
import com.alsavo.ui.widget.DDImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DDComponentCategoryMenu {

    /**
     * The two accepted style values; initMenuView maps any other configured value to
     * STYLE_ONLY_TEXT.
     */
    public static final int STYLE_ONLY_TEXT = 0;
    public static final int STYLE_ICON_AND_TEXT = 1;

    /**
     * Icon size in pixels, used as is when the config gives no positive width or height.
     */
    private static final int DEFAULT_ICON_WIDTH = 30;

    private int style = STYLE_ICON_AND_TEXT;
    /**
     * Index of the selected row; it is kept across list updates and reset to 0 only when the new
     * list is too short for it.
     */
    private int currSelect = 0;
    private int iconWidth = DEFAULT_ICON_WIDTH;
    private int iconHeight = DEFAULT_ICON_WIDTH;
    private Context mContext;
    private ArrayList<Menu> menuList;
    private FrameLayout rootView;
    private ListView listView;
    private MenuAdapter adapter;
    private OnItemChangeListener listener;
    /**
     * Menu width; the selected-row indicator is sized from it in getTextAndIconView.
     */
    private int menuLayoutWidth;
    private DDCategoryMenu categoryMenu;

    /**
     * The whole view tree is built here, so getView can be called straight after construction.
     */
    public DDComponentCategoryMenu(Context mContext, DDModule ddModule, DDCategoryMenu categoryMenu, int width) {
        this.mContext = mContext;
        this.categoryMenu = categoryMenu;
        this.menuLayoutWidth = width;
        initMenuView();
    }

    private void initMenuView() {
        rootView = new FrameLayout(mContext);

        if (categoryMenu != null) {
            this.style = categoryMenu.style;
            // Out-of-range styles fall back to text only, e.g. a configured style 2 becomes
            // STYLE_ONLY_TEXT.
            if (this.style > STYLE_ICON_AND_TEXT || this.style < STYLE_ONLY_TEXT) {
                this.style = STYLE_ONLY_TEXT;
            }
        }
        // Positive config sizes go through DDScreenUtils.to320; zero or a negative value keeps the
        // 30 px default.
        this.iconWidth = categoryMenu.iconWidth > 0 ? DDScreenUtils.to320(categoryMenu.iconWidth) : DEFAULT_ICON_WIDTH;
        this.iconHeight = categoryMenu.iconHeight > 0 ? DDScreenUtils.to320(categoryMenu.iconHeight) : DEFAULT_ICON_WIDTH;

        listView = new ListView(mContext);
        if (categoryMenu.itemNorBg != null) {
            // The normal background paints the whole list, so it shows behind unselected text-only
            // rows, whose own selector background is transparent.
            listView.setBackgroundColor(categoryMenu.itemNorBg.getColor());
        }
        rootView.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * A null list is ignored. Otherwise the listener is told the url of the currently selected
     * index, or of the first row when the new list is shorter.
     */
    public void updateMenuList(List<DDComponentBean> componentBeen) {
        if (componentBeen != null) {
            // getMenuList also assigns the menuList field, so the field and the returned list are
            // the same object.
            menuList = getMenuList(componentBeen);

            // The adapter keeps its own reference to the list, so a later answer hands it the new
            // list before notifyDataSetChanged.
            if (adapter == null) {
                adapter = new MenuAdapter(menuList);
                listView.setAdapter(adapter);
                listView.setDividerHeight(0);
                listView.setVerticalScrollBarEnabled(false);
            } else {
                adapter.menuList = menuList;
                adapter.notifyDataSetChanged();
            }

            // E.g. row 5 was selected and the new list has 3 rows: the selection moves to row 0.
            if (currSelect >= menuList.size()) {
                currSelect = 0;
            }
            if (listener != null) {
                // The listener is told on every update, even when the index did not change, so it
                // can load content for the new list.
                listener.onItemChange(menuList.get(currSelect).url);
            }
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Binds Menu rows to inflated layouts and records each bound view by position so selection
     * changes can restyle rows in place.
     */
    class MenuAdapter extends BaseAdapter {
        /**
         * Duration in milliseconds passed to smoothScrollBy when a clicked row is centred.
         */
        private static final int SCROLL_DURATION = 500;
        /**
         * Fraction of menuLayoutWidth given to the selected-row indicator.
         */
        private static final float INDICATOR_SCALE = 0.75f;
        private ArrayList<Menu> menuList;
        /**
         * Position to the last view returned for it by getView; updateView reads it.
         */
        private Map<Integer, View> views;

        public MenuAdapter(ArrayList<Menu> menuList) {
            this.menuList = menuList;
            views = new HashMap<Integer, View>();
        }


        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Menu.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Menu menu = menuList.get(position);
            // getMenuList never adds null entries, so rows built by updateMenuList always take
            // this branch.
            if (menu != null) {
                // After initMenuView the style is 0 or 1, so exactly one of these two branches
                // builds the row.
                if (style == STYLE_ONLY_TEXT) {
                    convertView = getTextOnlyView(position, convertView, menu);
                }
                if (style == STYLE_ICON_AND_TEXT) {
                    convertView = getTextAndIconView(position, convertView, menu);
                }
                views.put(position, convertView);

                // A new listener is set on each bind, so the captured position always matches the
                // row the view now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the row that is already selected does nothing and does not
                        // notify the listener.
                        if (currSelect != position) {
                            int rootViewHeight = rootView.getHeight();
                            // Restyling happens before currSelect changes, because updateView
                            // takes the old index as its first argument.
                            updateView(currSelect, position);
                            currSelect = position;
                            // 滚动listview
                            int offset = v.getTop() - (rootViewHeight / 2 - v.getHeight() / 2);
                            if (offset != 0)
                                listView.smoothScrollBy(offset, SCROLL_DURATION);
                            if (listener != null) {
                                listener.onItemChange(menuList.get(position).url);
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        @SuppressLint("NewApi")
        private View getTextOnlyView(final int position, View convertView, Menu menu) {
            MenuViewHolder holder;
            // Only a new row inflates and styles the layout; a recycled row reuses the holder
            // stored in its tag and is only rebound.
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = DDUIApplication.getView(mContext, R.layout.cmp_item_category_menu1);
                holder.menu_title = (TextView) convertView.findViewById(R.id.menu_title);
                if (categoryMenu.itemPreBg != null) {
                    // Transparent when not selected and itemPreBg when selected; setTextOnlyState
                    // switches between them through the selected state.
                    holder.menu_title.setBackground(getBGSelector(categoryMenu.itemPreBg.getColor()));
                }
                if (categoryMenu.title != null) {
                    holder.menu_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, categoryMenu.title.textSize);
                    // Text colour switches between textColor and textSelectedColor with the same
                    // selected state.
                    holder.menu_title.setTextColor(getMenuTextSelector(categoryMenu.title.textColor.getColor(), categoryMenu.title.textSelectedColor.getColor()));
                }
                holder.menu_right_line = convertView.findViewById(R.id.menu_right_line);
                holder.menu_divider = convertView.findViewById(R.id.menu_divider);
                setDivider(holder.menu_divider);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            // The selected state is set on every bind, because a recycled view may carry the state
            // of another row.
            if (currSelect == position) {
                setTextOnlyState(holder, true);
            } else {
                setTextOnlyState(holder, false);
            }
            holder.menu_title.setText(menu.title);
            return convertView;
        }

        private View getTextAndIconView(final int position, View convertView, Menu menu) {
            MenuViewHolder holder;
            if (convertView == null) {
                holder = new MenuViewHolder();
                // Icon-and-text rows use a second layout with an indicator and an icon view.
                convertView = DDUIApplication.getView(mContext, R.layout.cmp_item_category_menu2);
                holder.menu_title = (TextView) convertView.findViewById(R.id.menu_title);

                if (categoryMenu.title != null) {
                    holder.menu_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, categoryMenu.title.textSize);
                    holder.menu_title.setTextColor(getMenuTextSelector(categoryMenu.title.textColor.getColor(), categoryMenu.title.textSelectedColor.getColor()));
                }
                holder.menu_indicator = convertView.findViewById(R.id.menu_indicator);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.menu_indicator.getLayoutParams();
                // E.g. a menu 80 px wide gives an indicator 60 px wide.
                lp.width = (int) (menuLayoutWidth * INDICATOR_SCALE);
                holder.menu_indicator.setLayoutParams(lp);
                if (categoryMenu.cursorColor != null) {
                    holder.menu_indicator.setBackgroundColor(categoryMenu.cursorColor.getColor());
                }
                holder.menu_icon = (DDImageView) convertView.findViewById(R.id.menu_icon);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.menu_icon.getLayoutParams();
                // The icon view gets the same size that setTextAndIconState asks of getImageUrl.
                params.width = iconWidth;
                params.height = iconHeight;
                holder.menu_icon.setLayoutParams(params);
                holder.menu_divider = convertView.findViewById(R.id.menu_divider);
                setDivider(holder.menu_divider);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            // Each bind takes the icons of the row it shows, also on a recycled row.
            holder.iconUrl = menuList.get(position).iconUrl;
            holder.iconSelectUrl = menuList.get(position).iconSelectUrl;
            if (currSelect == position) {
                setTextAndIconState(holder, true);
            } else {
                setTextAndIconState(holder, false);
            }
            holder.menu_title.setText(menu.title);
            return convertView;
        }

        /**
         * Restyles only the two rows that changed; a position with no recorded view is skipped and
         * gets its state from currSelect when it is next bound.
         */
        private void updateView(int lastPosition, int selPosition) {
            MenuViewHolder holder;
            if (views.containsKey(lastPosition)) {
                View view = views.get(lastPosition);
                holder = (MenuViewHolder) view.getTag();
                if (style == STYLE_ONLY_TEXT) {
                    setTextOnlyState(holder, false);
                } else if (style == STYLE_ICON_AND_TEXT) {
                    setTextAndIconState(holder, false);
                }
            }

            if (views.containsKey(selPosition)) {
                View view = views.get(selPosition);
                holder = (MenuViewHolder) view.getTag();
                if (style == STYLE_ONLY_TEXT) {
                    setTextOnlyState(holder, true);
                } else if (style == STYLE_ICON_AND_TEXT) {
                    setTextAndIconState(holder, true);
                }
            }
        }

        private void setTextOnlyState(MenuViewHolder holder, boolean isSelect) {
            // Selected state drives both the title colour selector and, in text-only rows, the
            // background selector.
            holder.menu_title.setSelected(isSelect);
            if (isSelect) {
                // The right line is hidden on the selected row and shown on all others.
                holder.menu_right_line.setVisibility(View.INVISIBLE);
            } else {
                holder.menu_right_line.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the indicator and loads the selected icon for the selected row; otherwise hides
         * the indicator, keeping its space, and loads the normal icon.
         */
        private void setTextAndIconState(MenuViewHolder holder, boolean isSelect) {
            holder.menu_title.setSelected(isSelect);
            DDImage iconUrl = holder.iconUrl;
            DDImage icomSelectUrl = holder.iconSelectUrl;
            if (isSelect) {
                holder.menu_indicator.setVisibility(View.VISIBLE);
                // Both icons are requested at iconWidth by iconHeight; a missing image passes an
                // empty url to the loader.
                DDImageLoader.loadImage(mContext, icomSelectUrl == null ? "" : icomSelectUrl.getImageUrl(iconWidth, iconHeight), holder.menu_icon);
            } else {
                holder.menu_indicator.setVisibility(View.INVISIBLE);
                DDImageLoader.loadImage(mContext, iconUrl == null ? "" : iconUrl.getImageUrl(iconWidth, iconHeight), holder.menu_icon);
            }
        }

        /*设置分割线*/
        private void setDivider(View borderView) {
            // Without a divider in the config the layout's own divider settings stay; otherwise
            // its height goes through to320, it spans the row and takes the configured colour.
            if (categoryMenu.divider != null) {
                // The cast requires the divider's parent in both row layouts to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) borderView.getLayoutParams();
                lp.height = DDScreenUtils.to320(categoryMenu.divider.height);
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                borderView.setLayoutParams(lp);
                borderView.setBackgroundColor(categoryMenu.divider.bg.getColor());
            }
        }
    }

    /**
     * Transparent when not selected, the given colour when selected; each state is keyed on
     * state_selected, so exactly one entry matches.
     */
    private Drawable getBGSelector(int bgColorSelected) {
        StateListDrawable selector = new StateListDrawable();

        GradientDrawable nomalGD = new GradientDrawable();
        nomalGD.setColor(Color.TRANSPARENT);

        GradientDrawable selectedBG = new GradientDrawable();
        selectedBG.setColor(bgColorSelected);

        selector.addState(new int[]{-android.R.attr.state_selected}, nomalGD);
        selector.addState(new int[]{android.R.attr.state_selected}, selectedBG);

        return selector;
    }

    /**
     * Colour list pairing not-selected with normal and selected with selected, in the same order
     * as the state array.
     */
    private ColorStateList getMenuTextSelector(int normal, int selected) {
        int[][] state = new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}};
        int[] color = new int[]{normal, selected};
        return new ColorStateList(state, color);
    }


    /**
     * Reads the "title" and "url" values of each bean's item, plus "icon" and "selected_icon" only
     * in icon style; text-only rows keep null icons.
     */
    private ArrayList<Menu> getMenuList(List<DDComponentBean> componentBeen) {
        menuList = new ArrayList<Menu>();
        for (DDComponentBean cmpBean : componentBeen) {
            DDContentBean contentBean = cmpBean.getItem();
            Menu menu = new Menu();
            if (style == STYLE_ICON_AND_TEXT) {
                menu.iconUrl = new DDImage();
                // Only the host is filled in; the full address is built later by getImageUrl with
                // the icon size.
                menu.iconUrl.host = contentBean.getValue("icon");
                menu.iconSelectUrl = new DDImage();
                menu.iconSelectUrl.host = contentBean.getValue("selected_icon");
            }
            menu.title = contentBean.getValue("title");
            menu.url = contentBean.getValue("url");
            menuList.add(menu);
        }
        return menuList;
    }

    class Menu {
        public boolean isSelected = false;
        public String title;
        public String url;
        public DDImage iconUrl;
        public DDImage iconSelectUrl;
    }

    /**
     * Stored in each row's tag; it keeps the row's icons so updateView can reload the right image
     * without looking up the list.
     */
    class MenuViewHolder {
        public TextView menu_title;
        public DDImageView menu_icon;
        public View menu_right_line;
        public View menu_indicator;
        public DDImage iconUrl;
        public DDImage iconSelectUrl;
        public View menu_divider;
    }

    /**
     * The root FrameLayout that callers add to their layout.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Receives the url of the newly selected row, or of the current row after each list update.
     */
    public interface OnItemChangeListener {
        public void onItemChange(String url);
    }
}
