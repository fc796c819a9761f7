/*
 * Stores the application context in a static field when the process starts, so code with no
 * Context of its own can still reach the stored settings, and builds one shared analytics Tracker
 * on first request.
 */
package com.fenlerix.dikdik.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * Holds the application context for the stored settings and the analytics tracker.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getAppContext returns null if it is called before the
     * Application is created.
     */
    private static Context appContext;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized so that two threads asking at the same moment still create only one Tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
