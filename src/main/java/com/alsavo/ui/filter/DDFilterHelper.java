package com.alsavo.ui.filter;

import android.text.TextUtils;
import android.view.View;

import com.alsavo.commons.bean.DDConditionBean;
import com.alsavo.commons.bean.DDFilterBean;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.ui.filter.view.DDFilterMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter state of a list, shared by its filter menus (the row in the list and the one pinned
 * on top): the conditions picked so far, and what each menu button shows.
 */
public class DDFilterHelper {
    /**
     * The menus that share this state. addFilterView keeps each one listed once.
     */
    private final List<DDFilterMenuView> views = new ArrayList<DDFilterMenuView>();
    /**
     * Keyed by option key, in the order the keys were first picked. Picking a key again keeps its
     * place, but dropping it and picking it again moves it to the end.
     */
    private final Map<String, DDConditionBean> conditions = new LinkedHashMap<String, DDConditionBean>();
    /** The name of the option picked for each filter, by filter title. */
    private final Map<String, String> choices = new HashMap<String, String>();
    private IFilterChangeListener changeListener;
    private IOnCmpFilterClickListener clickListener;

    public void addFilterView(DDFilterMenuView view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * A copy, so callers cannot change the state through it.
     */
    public List<DDConditionBean> getCurrentCondition() {
        return new ArrayList<DDConditionBean>(conditions.values());
    }

    public void setOnFilteChangerListener(IFilterChangeListener listener) {
        changeListener = listener;
    }

    public void setOnCmpFilterClickListener(IOnCmpFilterClickListener listener) {
        clickListener = listener;
    }

    /** Opens the options of filterBean on the menu that is on screen. */
    public void openPanel(DDFilterBean filterBean) {
        // Only the first menu that is on screen opens. If none is shown, nothing opens.
        for (DDFilterMenuView view : views) {
            if (view.isShown()) {
                view.showOptions(filterBean);
                return;
            }
        }
    }

    /** A button of menu was tapped: the click listener decides, or menu opens the options. */
    public void onFilterClicked(DDFilterMenuView menu, View button, DDFilterBean filterBean) {
        if (clickListener != null) {
            clickListener.onCmpFilterClicked(button, filterBean);
        } else {
            menu.showOptions(filterBean);
        }
    }

    /** An option was picked: an option without a value ("all") drops its condition. */
    public void onOptionPicked(DDFilterBean filterBean, DDOptionsBean option) {
        // Conditions are keyed by option.key, not by filter, so options of two filters with the
        // same key replace each other.
        if (TextUtils.isEmpty(option.value)) {
            conditions.remove(option.key);
        } else {
            conditions.put(option.key, new DDConditionBean(option.key, option.value));
        }
        // The "all" option's name is stored too, so its button shows that name rather than the
        // title.
        choices.put(filterBean.title, option.name);
        // Every menu is redrawn, so the pinned menu and the menu in the list show the same choice.
        for (DDFilterMenuView view : views) {
            view.refreshButtons();
        }
        if (changeListener != null) {
            // The listener gets a copy, and isRefresh is always true here.
            changeListener.onFilterChange(new ArrayList<DDConditionBean>(conditions.values()), true);
        }
    }

    /** What the button of filterBean shows: the option picked, or the filter's title. */
    public String getButtonText(DDFilterBean filterBean) {
        // Keyed by title: filters sharing a title show the same choice.
        String choice = choices.get(filterBean.title);
        return choice == null ? filterBean.title : choice;
    }
}
