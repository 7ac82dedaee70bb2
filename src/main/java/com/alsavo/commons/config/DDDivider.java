package com.alsavo.commons.config;

import java.io.Serializable;

/** A divider line: its thickness and colour. */
public class DDDivider implements Serializable {
    /**
     * A size of the 320 px wide design, like the list's other sizes.
     */
    public int height;
    public DDColor bg;
}
