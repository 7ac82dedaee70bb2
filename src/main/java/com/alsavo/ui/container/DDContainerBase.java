package com.alsavo.ui.container;

import android.os.Bundle;
import android.os.Handler;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.activity.DDBaseFragment;
import com.alsavo.ui.utils.DDThemeColorUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A screen of the app config: the module, its list look and its component come in the
 * arguments, with how the screen was opened.
 */
public abstract class DDContainerBase extends DDBaseFragment {
    /** The containers that modules can name. */
    private static final List<Class<? extends DDContainerBase>> CONTAINERS = Arrays.<Class<? extends DDContainerBase>>asList(
            DDContainerSingleList.class, DDContainerScaleList.class, DDContainerWaterFallList.class,
            DDContainerCategoryMenuModules.class, DDContainerSubmodules1.class, DDContainerSubmodules2.class);

    protected DDModule module;
    protected DDListConfig listConfig;
    protected DDComponentConfig component;
    /** Opened from a module URI as a screen of its own, so it has a back action. */
    protected boolean isByModuleProtocolOpen;
    /** Shown inside another container, which keeps the bar. */
    protected boolean isNotHaveActionbar;
    /** Height of the parent container's fixed views above this one. */
    protected int father_fixed_viewHeight;
    /**
     * Bound to the looper of the thread that creates the fragment.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field below takes its default: null, false or 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        module = (DDModule) args.getSerializable("module");
        listConfig = (DDListConfig) args.getSerializable("listConfig");
        component = (DDComponentConfig) args.getSerializable("component");
        isByModuleProtocolOpen = args.getBoolean("isByModuleProtocolOpen");
        isNotHaveActionbar = args.getBoolean("isNotHaveActionbar");
        // The key differs from the field name.
        father_fixed_viewHeight = args.getInt("father_fixed_view_height");
    }

    @Override
    protected void initActionBar() {
        // Inside another container the bar is hidden, and nothing else on it is set up.
        if (isNotHaveActionbar) {
            enabledActionBar(false);
            return;
        }
        if (module != null) {
            actionBar.setTitle(module.title);
            actionBar.setBackgroundColor(DDThemeColorUtils.getThemeColor(module));
            // When module is given, its navBar must not be null.
            if (module.navBar.isGradual) {
                // the bar fades in as the list scrolls
                actionBar.getBackground().setAlpha(0);
                actionBar.setRatio(0);
            }
        }
        // The back action is added even when module is null.
        if (isByModuleProtocolOpen) {
            actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
        }
    }

    protected void enabledActionBar(boolean enabled) {
        actionBar.setVisibility(enabled ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    protected boolean activityIsNULL() {
        // This is also true while the activity finishes, so late callbacks skip their UI work.
        return getActivity() == null || getActivity().isFinishing();
    }

    /** The container type that modules name to be shown by this container; "" for none. */
    protected String getContainerType() {
        // Each class in CONTAINERS overrides this so that newContainer can find it.
        return "";
    }

    /**
     * The component id (of config) for this screen: the cached answer to onCache, then the
     * server's; params, when given, are request values sent with it.
     */
    protected void loadComponentData(String id, DDComponentConfig config, Map<String, String> params,
                                     ObjectRCB<DDComponentBean> cb) {
        // With params, id is not sent: the url uses config.id, page 1, and the first page is shown
        // from the cache.
        if (params == null) {
            DDComponentLoader.loadComponentData(id, config, cb);
        } else {
            DDComponentLoader.loadComponentData(params, config, 1, cb);
        }
    }

    /**
     * A new container of type, or null when none has that type; of the containers that share a
     * type, version 1 is the first in CONTAINERS, 2 the second.
     */
    public static DDContainerBase newContainer(String type, int version) {
        // Counts the containers that match type. For example, with two containers of type "list",
        // version 2 returns the second and version 3 returns null; version 0 or below returns the
        // first.
        int found = 0;
        try {
            for (Class<? extends DDContainerBase> c : CONTAINERS) {
                // Every class is created just to ask its type, so each needs a public no-argument
                // constructor. Each call returns a new instance.
                DDContainerBase container = c.newInstance();
                if (container.getContainerType().equals(type) && ++found >= version) {
                    return container;
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return null;
    }
}
