/*
 * String helpers in which null and "" both count as empty, through TextUtils.isEmpty.
 */
package com.alsavo.utils;

import android.text.TextUtils;

public class DDStringUtils {

    /** The first value that is not empty, or "". */
    public static String getFirstNotEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        // Also the answer for no arguments, so callers get "" rather than null when nothing
        // matches.
        return "";
    }

    public static String nullStrToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
