package com.alsavo.ui.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.commons.bean.DDFilterBean;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.commons.config.DDComponentCfg;
import com.alsavo.ui.filter.DDFilterHelper;
import com.alsavo.ui.utils.DDScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter menu: a row of filter buttons; a tap on one opens that filter's options under the
 * row, and picking one changes the list's conditions through the helper.
 */
public class DDFilterMenuView extends LinearLayout {
    private final LinearLayout buttons;
    private final LinearLayout panel;
    private final View shade;
    private List<DDFilterBean> filters = new ArrayList<DDFilterBean>();
    private DDComponentCfg config;
    private DDFilterHelper helper;

    public DDFilterMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        buttons = new LinearLayout(context);
        buttons.setBackgroundColor(Color.WHITE);
        // The button row has a fixed height. The panel below wraps its options.
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, DDScreenUtils.to320(40)));
        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // the rest of a pinned menu dims the list while options are open; a tap closes them
        shade = new View(context);
        // Black at alpha 0x66, about 40% opacity.
        shade.setBackgroundColor(0x66000000);
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOptions();
            }
        });
        // With weight 1 at height 0, the shade fills what the buttons and the panel leave of the
        // menu's height.
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * One button per filter; mode 1 is the menu pinned on top of a list, mode 0 its row in the
     * list. Both look the same: the buttons share the menu's width, whatever width it has.
     */
    public void initFilterMenuView(DDComponentCfg cfg, ArrayList<DDFilterBean> filterBeans, int mode, int width) {
        config = cfg;
        // The list is kept as given. It must not be null, because refreshButtons walks it.
        filters = filterBeans;
        if (cfg != null && cfg.bg != null) {
            buttons.setBackgroundColor(cfg.bg.getColor());
        }
        refreshButtons();
    }

    public void setFilterHelper(DDFilterHelper filterHelper) {
        helper = filterHelper;
        refreshButtons();
    }

    /** Makes the buttons again, each showing the option picked for its filter. */
    public void refreshButtons() {
        // Buttons are rebuilt rather than updated, because their text comes from the helper at
        // each refresh.
        buttons.removeAllViews();
        for (final DDFilterBean filter : filters) {
            final TextView button = text(helper == null ? filter.title : helper.getButtonText(filter));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a helper, a tap does nothing.
                    if (helper != null) {
                        helper.onFilterClicked(DDFilterMenuView.this, button, filter);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally: four filters on 360 px get 90 px each.
            buttons.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Opens the options of filter under the buttons. */
    public void showOptions(final DDFilterBean filter) {
        // Options are rebuilt on every open. A filter with null options still opens an empty
        // panel.
        panel.removeAllViews();
        if (filter.options != null) {
            for (final DDOptionsBean option : filter.options) {
                TextView row = text(option.name);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The helper must be set by now: it is called without a check.
                        closeOptions();
                        helper.onOptionPicked(filter, option);
                    }
                });
                panel.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DDScreenUtils.to320(36)));
            }
        }
        panel.setVisibility(VISIBLE);
        shade.setVisibility(VISIBLE);
    }

    private void closeOptions() {
        panel.setVisibility(GONE);
        shade.setVisibility(GONE);
    }

    private TextView text(String value) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(value);
        if (config != null) {
            view.setTextColor(config.getTextColor());
        } else {
            // Opaque dark grey when there is no config.
            view.setTextColor(0xff333333);
        }
        return view;
    }
}
