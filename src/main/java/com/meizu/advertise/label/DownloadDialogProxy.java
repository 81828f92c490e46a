/*
 * Lets a host AdInfo act as the plugin's download dialog factory. create wraps an AdInfo in this
 * handler and returns a dynamic proxy that implements the factory type loaded from the plugin
 * class loader. The plugin's createDialog calls then land in invoke, which unpacks the arguments
 * and returns whatever AdInfo.createDialog builds.
 */
package com.meizu.advertise.label;

import android.content.DialogInterface;

import com.meizu.advertise.api.AdInfo;
import com.meizu.advertise.api.AdManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DownloadDialogProxy implements InvocationHandler {
    private AdInfo callback;
    private static Class<?> dialogFactoryClass;

    public static Class<?> getFactoryClass() throws Exception {
        if (dialogFactoryClass == null) {
            String name = "com.meizu.advertise.plugin.download.DownloadDialogFactory";
            ClassLoader loader = AdManager.getClassLoader();
            dialogFactoryClass = loader.loadClass(name);
        }
        return dialogFactoryClass;
    }

    /**
     * The proxy is defined in the plugin class loader so the plugin can use it as its own factory
     * type. Throws if that type cannot be loaded.
     */
    public static Object create(AdInfo callback) throws Exception {
        DownloadDialogProxy proxy = new DownloadDialogProxy(callback);
        ClassLoader loader = AdManager.getClassLoader();
        Class[] classes = new Class[]{getFactoryClass()};
        return Proxy.newProxyInstance(loader, classes, proxy);
    }

    private DownloadDialogProxy(AdInfo callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (callback == null) {
            return null;
        }
        String name = method.getName();
        if ("createDialog".equals(name)) {
            // Arguments arrive in this order: package name, version name, source, click listener.
            // Any other method, or a null callback, yields null.
            String packageName = (String) args[0];
            String versionName = (String) args[1];
            String source = (String) args[2];
            DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) args[3];
            return callback.createDialog(packageName, versionName, source, listener);
        }
        return null;
    }
}
