package com.alsavo.commons.bean;

import java.io.Serializable;

/** An option of a filter: its name, and the request value key=value that it filters by. */
public class DDOptionsBean implements Serializable {
    public String name;
    public String key;
    /**
     * A null or empty value adds no request value, as for the "all" option.
     */
    public String value;
}
