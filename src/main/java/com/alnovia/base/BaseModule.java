package com.alnovia.base;

import android.content.Context;

/**
 * Holds the application context for the app's base parts; FlymeEnvironment sets it first thing.
 */
public class BaseModule {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, not the given Activity or service, unless the application
        // context is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
