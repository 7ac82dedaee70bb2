package com.alsavo.commons.v2.config;

import java.io.Serializable;

/** A component: its id, how it is drawn and its child components. */
public class DDComponentConfig implements Serializable {
    public String id;
}
