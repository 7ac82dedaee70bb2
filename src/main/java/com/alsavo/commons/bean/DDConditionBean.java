package com.alsavo.commons.bean;

import java.io.Serializable;

/** A filter condition of a list request: key=value. */
public class DDConditionBean implements Serializable {
    public String key;
    public String value;

    /**
     * Sent as one request value; a condition overrides a component param of the same key.
     */
    public DDConditionBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
