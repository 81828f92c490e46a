package com.alnovia.weexmanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnovia.roamingpay.account.FlymeEnvironment;

/**
 * Makes a Weex page ready before it is rendered: the page is fetched into JsPageCache on a
 * background thread, then the caller hears onReady on the main thread. A page that can't be
 * fetched is still handed on, so the renderer reports the failure.
 */
public class WeexPageLoader {

    public interface RequestInfo {
        void onReady();
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onReady is dropped when the activity is finishing or gone by the time the page is ready.
     */
    public static void load(final String url, final Activity activity, final RequestInfo info) {
        // The application context is used for the cache, so the disk and network work does not
        // depend on the activity's context.
        final Context context = FlymeEnvironment.getAppContext();
        new Thread("WeexPageLoader") {
            @Override
            public void run() {
                // The result is ignored: onReady follows either way, and a page that failed to
                // download makes the renderer report the error.
                JsPageCache.fetch(context, url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery on the main thread, because the download may outlast
                        // the screen.
                        if (!activity.isFinishing() && !activity.isDestroyed() && info != null) {
                            info.onReady();
                        }
                    }
                });
            }
        }.start();
    }
}
