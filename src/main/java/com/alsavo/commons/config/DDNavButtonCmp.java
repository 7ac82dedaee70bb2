package com.alsavo.commons.config;

import java.io.Serializable;

/** A navigation button: its look, and the component URI of its drop-down menu. */
public class DDNavButtonCmp implements Serializable {
    /**
     * May be null when the config omits it.
     */
    public DDNavButtonConfig buttonConfig;
    /** The menu, alsavo://component/{id}: the component's children are the menu rows. */
    public String uri;
}
