/*
 * Fills a static Context in onCreate, before any activity starts; getContext returns null if it is
 * called before that.
 */
package com.bralera.edu.sleepstory;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application context for code that has no Activity at hand.
 */
public class MyApplication extends Application {
    private static Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
