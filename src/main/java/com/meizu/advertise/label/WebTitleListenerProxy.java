/*
 * Adapts a host ResultCallback to the plugin's web title listener interface. create wraps the
 * callback in this handler and returns a dynamic proxy implementing the interface loaded through
 * the plugin class loader. invoke matches on the method name, forwarding onTitleChanged with its
 * title argument and onReceivedError with no argument. Other methods, and any call while the
 * callback is null, return null.
 */
package com.meizu.advertise.label;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.ResultCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WebTitleListenerProxy implements InvocationHandler {
    /**
     * Resolved once and shared by every proxy this class creates.
     */
    private static Class<?> listenerClass;
    private ResultCallback listener;


    public static Class<?> loadListenerClass() throws Exception {
        if (listenerClass == null) {
            String name = "com.meizu.advertise.plugin.web.WebTitleChangedListener";
            ClassLoader loader = AdManager.getClassLoader();
            listenerClass = loader.loadClass(name);
        }
        return listenerClass;
    }

    public static Object create(ResultCallback callback) throws Exception {
        WebTitleListenerProxy proxy = new WebTitleListenerProxy(callback);
        ClassLoader loader = AdManager.getClassLoader();
        Class[] classes = new Class[]{loadListenerClass()};
        return Proxy.newProxyInstance(loader, classes, proxy);
    }

    private WebTitleListenerProxy(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (listener == null) {
            return null;
        }
        String name = method.getName();
        if ("onTitleChanged".equals(name)) {
            String title = (String) args[0];
            listener.onError(title);
        } else if ("onReceivedError".equals(name)) {
            listener.onSuccess();
        }
        return null;
    }
}
