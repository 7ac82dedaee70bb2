package com.alsavo.context;

import android.app.Application;
import android.content.Context;

/**
 * The application; getApp gives it to code that has no context of its own.
 */
public class DDApplication extends Application {
    private static DDApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context getApp() {
        return app;
    }
}
