/*
 * Bridges JavaScript ad calls to a delegate object created by reflection from AdManager's class
 * loader. The constructor wraps the host WebViewLoader in a proxy typed to the plugin's web view
 * class and passes it, with a plugin context, to the delegate's constructor. Each later method
 * looks up the same-named delegate method and invokes it. If construction failed, the delegate is
 * null and every method returns without effect, and failed calls are only reported to
 * AdManager.handleException.
 */
package com.meizu.advertise.api;

import android.content.Context;

import com.meizu.reflect.Reflect;

public class JsAdBridge {
    /**
     * 用于 js 代码调用
     */
    public static final String OBJECT_NAME = "mzAd";

    /**
     * Name of the delegate class. It is resolved afresh through AdManager's class loader on every
     * call.
     */
    private static final String DELEGATE_CLASS_NAME = "com.meizu.advertise.plugin.js.JsAdBridge";

    /**
     * Delegate instance. It is null when construction failed.
     */
    private Object mDelegate;
    private ClickListener mOnClickListener;

    public JsAdBridge(Context context, final WebViewLoader loader) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            context = AdManager.newPluginContext(context);
            // Both the parameter type and the proxy come from WebViewLoader's invocation handler
            // and are resolved with the same class loader as the delegate class. Any failure
            // leaves mDelegate null.
            mDelegate = Reflect.from(classLoader, DELEGATE_CLASS_NAME)
                    .constructor(Context.class, WebViewLoader.WebViewInvocationHandler.getWebViewClass(classLoader))
                    .newInstance(context, WebViewLoader.WebViewInvocationHandler.createProxy(loader, classLoader));
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Passes the method name, data and callback strings through unchanged.
     */
    public void call(String methodName, String data, String callback) {
        if (null == mDelegate) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, DELEGATE_CLASS_NAME)
                    .method("call", String.class, String.class, String.class)
                    .invoke(mDelegate, methodName, data, callback);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * The listener is stored before the null check. The delegate receives a proxy from
     * ClickListener's invocation handler, looked up with that handler's listener class as the
     * parameter type. Returns this on every path.
     */
    public JsAdBridge setClickListener(ClickListener listener) {
        mOnClickListener = listener;
        if (null == mDelegate) {
            return this;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> listenerClazz = ClickListener.ClickListenerInvocationHandler.getClickListenerClass();
            Object currentChaptersListenerProxy = ClickListener.ClickListenerInvocationHandler.createProxy(listener);
            Reflect.from(classLoader, DELEGATE_CLASS_NAME)
                    .method("setClickListener", listenerClazz)
                    .invoke(mDelegate, currentChaptersListenerProxy);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return this;
    }

    /**
     * Forwards the method name and data as they are. With no delegate, the call is dropped.
     */
    public void mzAdCallback(String methodName, String data) {
        if (null == mDelegate) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, DELEGATE_CLASS_NAME)
                    .method("mzAdCallback", String.class, String.class)
                    .invoke(mDelegate, methodName, data);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Same forwarding and null handling as mzAdCallback.
     */
    public void mzAdCall(final String methodName, final String data) {
        if (null == mDelegate) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, DELEGATE_CLASS_NAME)
                    .method("mzAdCall", String.class, String.class)
                    .invoke(mDelegate, methodName, data);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Forwards release only. mDelegate is not cleared, so later calls still reach the delegate.
     */
    public void release() {
        if (null == mDelegate) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, DELEGATE_CLASS_NAME)
                    .method("release")
                    .invoke(mDelegate);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
