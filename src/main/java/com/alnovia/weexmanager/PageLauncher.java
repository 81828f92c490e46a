package com.alnovia.weexmanager;

import android.app.Activity;

/**
 * Opens a promotion page given by URL: the page is made ready first, then the caller starts the
 * screen that shows it.
 */
public class PageLauncher {

    public interface LaunchCallback {
        void onLaunch();
    }

    /**
     * callback runs on the main thread once the page is cached or its download has failed, unless
     * the activity is finishing or destroyed.
     */
    public static void launch(String url, Activity activity, final LaunchCallback callback) {
        WeexPageLoader.load(url, activity, new WeexPageLoader.RequestInfo() {
            @Override
            public void onReady() {
                callback.onLaunch();
            }
        });
    }
}
