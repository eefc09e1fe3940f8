package com.belsavo.iclocker;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: holds the process-wide instance that code without a Context of its own
 * reaches through getInstance and getContext.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
