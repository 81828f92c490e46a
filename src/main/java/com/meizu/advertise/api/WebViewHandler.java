/*
 * Drives a plugin-side web page handler from a host Activity's lifecycle. The constructor creates
 * the plugin object from four things: a plugin Context, the WebView, a download dialog factory
 * proxy built from the AdInfo, and a title listener proxy built from the ResultCallback. Each
 * public method then calls the method of the same name on that object. The plugin class, its
 * constructor and every Method are looked up once and cached in static fields shared by all
 * instances. Any failure goes to AdManager.handleException instead of reaching the caller.
 */
package com.meizu.advertise.api;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.webkit.WebView;

import com.meizu.advertise.label.DownloadDialogProxy;
import com.meizu.advertise.label.WebTitleListenerProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class WebViewHandler {

    /**
     * The plugin WebHandler instance for this page. It stays null if construction failed; later
     * calls then fail inside invoke, and those failures are handed to AdManager.handleException.
     */
    private Object handler;
    /**
     * Reflection caches shared by every instance, each filled on its first use and reused after
     * that. A lookup that throws leaves its field null, so the next call tries again.
     */
    private static Class<?> webHandlerClass;
    private static Constructor<?> constructor;
    private static Method onCreateMethod;
    private static Method onRefreshMethod;
    private static Method onCopyUrlMethod;
    private static Method onOpenWithBrowserMethod;
    private static Method onBackPressedMethod;
    private static Method onSaveInstanceStateMethod;
    private static Method onResumeMethod;
    private static Method onStartMethod;
    private static Method onRestartMethod;
    private static Method onPauseMethod;
    private static Method onStopMethod;
    private static Method onDestroyMethod;

    private static Class<?> getWebHandlerClass() throws Exception {
        // Loaded through AdManager's class loader on the first call and cached. A failed load
        // throws and leaves the field null.
        if (webHandlerClass == null) {
            webHandlerClass = AdManager.getClassLoader().loadClass("com.meizu.advertise.plugin.web.WebHandler");
        }
        return webHandlerClass;
    }

    public WebViewHandler(Activity activity, WebView webView, AdInfo adInfo, ResultCallback callback) {
        try {
            if (constructor == null) {
                // The parameter types include the classes returned by
                // DownloadDialogProxy.getFactoryClass and WebTitleListenerProxy.loadListenerClass.
                // getConstructor matches only a public constructor taking exactly ContextWrapper,
                // WebView, factory and title listener, in that order.
                Constructor<?> mConstructor = getWebHandlerClass().getConstructor(new Class[] { ContextWrapper.class, WebView.class,
                        DownloadDialogProxy.getFactoryClass(), WebTitleListenerProxy.loadListenerClass() });
                mConstructor.setAccessible(true);
                constructor = mConstructor;
            }
            // The WebHandler gets a plugin Context from AdManager.newPluginContext, not the
            // Activity itself.
            Context context = AdManager.newPluginContext(activity);
            handler = constructor.newInstance(context, webView, DownloadDialogProxy.create(adInfo), WebTitleListenerProxy.create(callback));
        } catch (Exception e) {
            // On any failure, including a missing plugin class, the exception is reported and the
            // hosting Activity is finished, because the page has no handler to drive it.
            AdManager.handleException(e);
            activity.finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        try {
            if (onCreateMethod == null) {
                // getDeclaredMethod finds a method declared on WebHandler itself, whatever its
                // access, but not one that is only inherited. setAccessible makes a non-public one
                // callable.
                Method mOnCreateMethod = getWebHandlerClass().getDeclaredMethod("onCreate", new Class[] { Bundle.class });
                mOnCreateMethod.setAccessible(true);
                onCreateMethod = mOnCreateMethod;
            }
            // Passes on the saved-state Bundle, which Android gives as null on a fresh start.
            onCreateMethod.invoke(handler, savedInstanceState);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onRefresh() {
        try {
            if (onRefreshMethod == null) {
                // The same lazy lookup and cache as onCreate, with no parameters; onCopyUrl,
                // onOpenWithBrowser, onBackPressed and the lifecycle forwards below follow this
                // pattern too.
                Method mOnRefreshMethod = getWebHandlerClass().getDeclaredMethod("onRefresh");
                mOnRefreshMethod.setAccessible(true);
                onRefreshMethod = mOnRefreshMethod;
            }
            onRefreshMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onCopyUrl() {
        try {
            if (onCopyUrlMethod == null) {
                Method mOnCopyUrlMethod = getWebHandlerClass().getDeclaredMethod("onCopyUrl");
                mOnCopyUrlMethod.setAccessible(true);
                onCopyUrlMethod = mOnCopyUrlMethod;
            }
            onCopyUrlMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onOpenWithBrowser() {
        try {
            if (onOpenWithBrowserMethod == null) {
                Method mOnOpenWithBrowserMethod = getWebHandlerClass().getDeclaredMethod("onOpenWithBrowser");
                mOnOpenWithBrowserMethod.setAccessible(true);
                onOpenWithBrowserMethod = mOnOpenWithBrowserMethod;
            }
            onOpenWithBrowserMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onBackPressed() {
        try {
            if (onBackPressedMethod == null) {
                Method mOnBackPressedMethod = getWebHandlerClass().getDeclaredMethod("onBackPressed");
                mOnBackPressedMethod.setAccessible(true);
                onBackPressedMethod = mOnBackPressedMethod;
            }
            // Any value the plugin method returns is discarded. Because this method is void, the
            // caller gets no sign of whether the press was consumed.
            onBackPressedMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        try {
            if (onSaveInstanceStateMethod == null) {
                Method mOnSaveInstanceStateMethod = getWebHandlerClass().getDeclaredMethod("onSaveInstanceState", new Class[] { Bundle.class });
                mOnSaveInstanceStateMethod.setAccessible(true);
                onSaveInstanceStateMethod = mOnSaveInstanceStateMethod;
            }
            // outState is passed through, so the plugin writes its state into the same Bundle the
            // Activity saves.
            onSaveInstanceStateMethod.invoke(handler, outState);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onResume() {
        try {
            if (onResumeMethod == null) {
                Method mOnResumeMethod = getWebHandlerClass().getDeclaredMethod("onResume");
                mOnResumeMethod.setAccessible(true);
                onResumeMethod = mOnResumeMethod;
            }
            onResumeMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onStart() {
        try {
            if (onStartMethod == null) {
                Method mOnStartMethod = getWebHandlerClass().getDeclaredMethod("onStart");
                mOnStartMethod.setAccessible(true);
                onStartMethod = mOnStartMethod;
            }
            onStartMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onRestart() {
        try {
            if (onRestartMethod == null) {
                Method mOnRestartMethod = getWebHandlerClass().getDeclaredMethod("onRestart");
                mOnRestartMethod.setAccessible(true);
                onRestartMethod = mOnRestartMethod;
            }
            onRestartMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onPause() {
        try {
            if (onPauseMethod == null) {
                Method mOnPauseMethod = getWebHandlerClass().getDeclaredMethod("onPause");
                mOnPauseMethod.setAccessible(true);
                onPauseMethod = mOnPauseMethod;
            }
            onPauseMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onStop() {
        try {
            if (onStopMethod == null) {
                Method mOnStopMethod = getWebHandlerClass().getDeclaredMethod("onStop");
                mOnStopMethod.setAccessible(true);
                onStopMethod = mOnStopMethod;
            }
            onStopMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void onDestroy() {
        try {
            if (onDestroyMethod == null) {
                Method mOnDestroyMethod = getWebHandlerClass().getDeclaredMethod("onDestroy");
                mOnDestroyMethod.setAccessible(true);
                onDestroyMethod = mOnDestroyMethod;
            }
            onDestroyMethod.invoke(handler);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
