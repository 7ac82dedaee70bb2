package com.alsavo.ui.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavo.context.DDApplication;

/** Per navigation URL, whether its "new" badge still shows (true until the entry is tapped). */
public class DDNavigatorSharePreference {

    public static SharedPreferences getSp() {
        // Uses the application's context, so it works from any screen once the app has started.
        return DDApplication.getApp().getSharedPreferences("navigator", Context.MODE_PRIVATE);
    }
}
