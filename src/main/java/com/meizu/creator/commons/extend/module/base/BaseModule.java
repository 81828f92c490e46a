/*
 * Weex module base that keeps one pending callback per action name in a map guarded by a lock.
 * putCallbackContext replaces and disposes any earlier callback for the same action,
 * runCallbackContext delivers a result to the stored one without removing it, and destroying the
 * activity triggers the subclass's dispose.
 */
package com.meizu.creator.commons.extend.module.base;

import android.app.Activity;

import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule extends WXModule implements BaseModuleImpl {
    private Map < String, CallbackContext > mCallbackContexts = new HashMap < String, CallbackContext > ();
    private Object mCallbackLock = new Object();

    public void putCallbackContext(CallbackContext callbackContext) {
        String action = callbackContext.getAction();
        // Removing first makes the old context dispose before its replacement is stored.
        removeCallbackContext(action);
        synchronized(mCallbackLock) {
            mCallbackContexts.put(action, callbackContext);
        }
    }

    public void removeCallbackContext(String action) {
        CallbackContext callbackContext = null;
        synchronized(mCallbackLock) {
            callbackContext = mCallbackContexts.remove(action);
        }
        if (callbackContext != null) {
            callbackContext.dispose();
        }
    }

    public void runCallbackContext(String action, int code, Object result) {
        CallbackContext callbackContext = null;
        synchronized(mCallbackLock) {
            // The lock covers only the map lookup; the callback itself runs after the lock is
            // released.
            callbackContext = mCallbackContexts.get(action);
        }
        if (callbackContext != null) {
            callbackContext.callback(code, result);
        }
    }

    public Activity getActivity() {
        // The cast throws ClassCastException if the instance's UI context is not an Activity.
        return (Activity) mWXSDKInstance.getUIContext();
    }

    public abstract void dispose();

    @Override
    public void onActivityDestroy() {
        dispose();

    }
}
