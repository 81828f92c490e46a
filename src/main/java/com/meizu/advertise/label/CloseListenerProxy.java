/*
 * Bridges the plugin's close-listener interface to a host SimpleCallback. loadListenerClass
 * resolves that interface through the plugin class loader and caches it. A dynamic proxy built on
 * this handler is handed to the plugin, and each onClose call on it runs the callback last given
 * to setListener.
 */
package com.meizu.advertise.label;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.SimpleCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class CloseListenerProxy implements InvocationHandler {
    private SimpleCallback listener;
    private static Class<?> listenerClass;

    static Class<?> loadListenerClass() throws Exception {
        if (listenerClass == null) {
            String name = "com.meizu.advertise.plugin.views.listener.IOnCloseListener";
            ClassLoader loader = AdManager.getClassLoader();
            listenerClass = loader.loadClass(name);
        }
        return listenerClass;
    }

    void setListener(SimpleCallback listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // With no callback set, or for any method other than onClose, the call returns null.
        if (listener == null) {
            return null;
        }
        String name = method.getName();
        if ("onClose".equals(name)) {
            listener.onComplete();
        }
        return null;
    }
}
