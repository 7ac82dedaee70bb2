package com.alsavo.commons.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A line of extension fields: the fields pinned left, centred and right, its number, and its
 * margins and paddings (sizes of the 320 px design).
 */
public class DDExtendLine implements Serializable {
    public ArrayList<DDExtendFeild> left;
    public ArrayList<DDExtendFeild> center;
    public ArrayList<DDExtendFeild> right;
    public String lineNum;
    public String marginLeft;
    public String marginTop;
    public String marginRight;
    public String marginBottom;
    public String paddingTop;
    public String paddingBottom;

    /** True when the line has no field in any of its groups. */
    public boolean isEmpty() {
        // A line whose groups are all null or empty has no field to draw.
        return isEmpty(left) && isEmpty(center) && isEmpty(right);
    }

    private static boolean isEmpty(ArrayList<DDExtendFeild> fields) {
        // A group the config leaves out (null) counts as empty.
        return fields == null || fields.isEmpty();
    }
}
