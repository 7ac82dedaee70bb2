package com.alsavo.commons.v2.bean;

import java.io.Serializable;

/** The signed-in member. */
public class DDMemberBean implements Serializable {
}
