/*
 * Exposes Android logcat to Weex script code: each JS-callable method passes its tag and message
 * to the android.util.Log call of one priority level.
 */
package com.meizu.creator.commons.extend.module;

import android.util.Log;

import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.taobao.weex.annotation.JSMethod;

public class LogUtilModule extends BaseModule {

    /**
     * Empty because the class keeps no fields to release.
     */
    @Override
    public void dispose() {

    }

    /**
     * uiThread = false lets these calls run without going through the UI thread.
     */
    @JSMethod(uiThread = false)
    public void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    @JSMethod(uiThread = false)
    public void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    @JSMethod(uiThread = false)
    public void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    @JSMethod(uiThread = false)
    public void logv(String tag, String msg) {
        Log.v(tag, msg);
    }

    @JSMethod(uiThread = false)
    public void logw(String tag, String msg) {
        Log.w(tag, msg);
    }
}
