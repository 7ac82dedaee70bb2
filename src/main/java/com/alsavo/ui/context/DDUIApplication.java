package com.alsavo.ui.context;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.context.DDApplication;
import com.alsavo.ui.utils.DDScreenUtils;

/**
 * The application of the UI module: screen size and layout inflation for the screens.
 */
public class DDUIApplication extends DDApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DDScreenUtils.WIDTH = dm.widthPixels;
        DDScreenUtils.HEIGHT = dm.heightPixels;
    }

    public static View getView(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
