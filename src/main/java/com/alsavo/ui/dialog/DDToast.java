/*
 * Shows a short toast in one call; the constructor only passes the context on.
 */
package com.alsavo.ui.dialog;

import android.content.Context;
import android.widget.Toast;

public class DDToast extends Toast {

    public DDToast(Context context) {
        super(context);
    }

    public static void showToast(Context context, String msg) {
        makeText(context, msg, LENGTH_SHORT).show();
    }
}
