/*
 * Writes error messages to Android's log under one fixed tag.
 */
package com.alsavo.log;

import android.util.Log;

public class MLog {
    private static final String TAG = "alsavo";

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
