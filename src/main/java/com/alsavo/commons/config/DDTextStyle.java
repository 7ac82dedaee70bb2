package com.alsavo.commons.config;

import java.io.Serializable;

/** The look of a text: size in sp, colours (normal and selected) and side margins. */
public class DDTextStyle implements Serializable {
    public float textSize;
    /**
     * May be null; getNavBarText then uses a resource colour.
     */
    public DDColor textColor;
    public DDColor textSelectedColor;
    public String marginLeft;
    public String marginRight;
}
