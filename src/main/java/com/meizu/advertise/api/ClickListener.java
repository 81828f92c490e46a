/*
 * Lets host code receive clicks from a plugin that only knows its own listener interface.
 * createProxy looks up that interface with the loader from AdManager and wraps a ClickListener in
 * a dynamic proxy that implements it. Every call the plugin makes on the proxy lands in invoke,
 * which forwards onClick to the wrapped listener.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.HostLogger;
import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface ClickListener {
    void onClick();


    class ClickListenerInvocationHandler implements InvocationHandler {

        private ClickListener listener;

        public static Class<?> getClickListenerClass() throws Exception {
            return Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.listener.IOnClickListener").clazz();
        }

        public static Object createProxy(ClickListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> interfaceClass = getClickListenerClass();
            ClickListenerInvocationHandler handler = new ClickListenerInvocationHandler(listener);
            return Proxy.newProxyInstance(classLoader, new Class<?>[] { interfaceClass }, handler);
        }

        private ClickListenerInvocationHandler(ClickListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Calls on a proxy built around a null listener are ignored and return null, without
            // logging.
            if (listener == null) {
                return null;
            }
            String mName = method.getName();
            HostLogger.debug("com.meizu.advertise.api OnClickListener invoke:" + mName);
            // Only onClick is forwarded; any other method name is logged and then ignored.
            if ("onClick".equals(mName)) {
                listener.onClick();
            }
            return null;
        }
    }

}
