package com.alsavo.commons.config;

import com.alsavo.commons.v2.config.DDComponentConfig;

import java.io.Serializable;

/**
 * A module of the app config: a screen, shown by the container that its type names.
 */
public class DDModule implements Serializable {
    /**
     * Matched exactly by DDAppConfig.getModule, so a module needs an id.
     */
    public String id;
    public String title;
    /** The container type, as the containers' getContainerType() give it. */
    public String type;
    /**
     * Which of the containers of its type shows the module, 1 for the first: of the two
     * submodules containers, 1 shows segments (DDContainerSubmodules1), 2 a tab strip.
     */
    public int typeVersion = 1;
    public DDListConfig listConfig;
    public DDComponentConfig component;
    /**
     * Never null by default, so a module whose config has no navBar still gets one, with bg null.
     */
    public DDNavBar navBar = new DDNavBar();
    /** A top module: the list runs up under its action bar. */
    public boolean isTop;
    public int uiPaddingBottom;
    public int listPaddingTop;
}
