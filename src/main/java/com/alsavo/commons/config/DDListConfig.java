package com.alsavo.commons.config;

import java.io.Serializable;

/** The look of a list and of its rows. */
public class DDListConfig implements Serializable {
}
