/*
 * Stand-in for an outside SDK that the application starts in onCreate (outside code, not served
 * here). It only keeps the application it was started with; it does nothing else.
 */
package com.c.a;

import android.app.Application;

public class a_2 {
    private static Application application;

    public static void a(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
