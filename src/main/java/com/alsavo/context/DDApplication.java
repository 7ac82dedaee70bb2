package com.alsavo.context;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The application; getApp gives it to code that has no context of its own.
 */
public class DDApplication extends Application {
    private static DDApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so before onCreate getApp gives null and getDrawable throws.
        app = this;
    }

    public static Context getApp() {
        return app;
    }

    /**
     * The app's icon named iconName (a drawable of its resources), null when there is none. The
     * module carries the icons of its one app, so appGuid only names that app.
     */
    public static Drawable getDrawable(String iconName, String appGuid) {
        // getIdentifier gives 0 for a name the resources lack.
        int id = app.getResources().getIdentifier(iconName, "drawable", app.getPackageName());
        return id == 0 ? null : app.getResources().getDrawable(id);
    }
}
