/*
 * Forwards download, install, uninstall and launch status events from the plugin to a host
 * StatusChangeListener. createProxy looks up the plugin's status listener interface through
 * AdManager's loader and wraps the host listener in a dynamic proxy. invoke matches the called
 * method by name, casts each argument from the args array, and calls the host method of the same
 * name. Unmatched names, and all calls on a null listener, return null.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.HostLogger;
import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface StatusChangeListener {
    void onDownloadStart(String resource);

    void onDownloadProgress(String resource, int progress);

    void onDownloadError(String resource, String message);

    void onDownloadSuccess(String resource);

    void onDownloadPause(String resource);

    void onInstallSuccess(String resource);

    void onInstallError(String resource, String message);

    void onUninstall(String resource);

    void onLaunch(String resource);


    class StatusChangeListenerInvocationHandler implements InvocationHandler {

        /**
         * The host listener that receives events; it may be null, which turns off dispatch.
         */
        private StatusChangeListener listener;

        public static Class<?> getStatusListenerClass() throws Exception {
            return Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.listener.IStatusChangeListener").clazz();
        }

        public static Object createProxy(StatusChangeListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> interfaceClass = getStatusListenerClass();
            StatusChangeListenerInvocationHandler handler = new StatusChangeListenerInvocationHandler(listener);
            return Proxy.newProxyInstance(classLoader, new Class<?>[] { interfaceClass }, handler);
        }

        private StatusChangeListenerInvocationHandler(StatusChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (listener == null) {
                return null;
            }
            String mName = method.getName();
            // Logs each dispatched method name before matching it.
            HostLogger.debug("com.meizu.advertise.api AdListener invoke:" + mName);
            // Names are matched in an else-if chain, so at most one host method runs per call. The
            // resource argument always comes first, followed by the progress or message where
            // there is one.
            if ("onDownloadStart".equals(mName)) {
                String downloadId = (String) args[0];
                listener.onDownloadStart(downloadId);
            } else if ("onDownloadProgress".equals(mName)) {
                String downloadId = (String) args[0];
                // Progress arrives as an Integer and is unboxed when passed to the int parameter.
                Integer progress = (Integer) args[1];
                listener.onDownloadProgress(downloadId, progress);
            } else if ("onDownloadPause".equals(mName)) {
                String downloadId = (String) args[0];
                listener.onDownloadPause(downloadId);
            } else if ("onDownloadError".equals(mName)) {
                String downloadId = (String) args[0];
                // The second argument is taken as the error message, so onDownloadError receives
                // (resource, message) in the host signature's order.
                String errorMsg = (String) args[1];
                listener.onDownloadError(downloadId, errorMsg);
            } else if ("onDownloadSuccess".equals(mName)) {
                String downloadId = (String) args[0];
                listener.onDownloadSuccess(downloadId);
            } else if ("onInstallSuccess".equals(mName)) {
                // Install, uninstall and launch events read the same leading String argument as
                // the download events.
                String installId = (String) args[0];
                listener.onInstallSuccess(installId);
            } else if ("onInstallError".equals(mName)) {
                String installId = (String) args[0];
                String errorMsg = (String) args[1];
                listener.onInstallError(installId, errorMsg);
            } else if ("onUninstall".equals(mName)) {
                String installId = (String) args[0];
                listener.onUninstall(installId);
            } else if ("onLaunch".equals(mName)) {
                String installId = (String) args[0];
                listener.onLaunch(installId);
            }
            // Every path returns null, since all the host methods here are void.
            return null;
        }
    }

}
