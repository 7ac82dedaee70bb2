package com.alsavo.commons.config;

import java.io.Serializable;

/** The action bar of a module: its colour, and whether it fades in as the list scrolls. */
public class DDNavBar implements Serializable {
    public boolean isGradual;
    /**
     * May be null, as in a module's default navBar.
     */
    public DDColor bg;
}
