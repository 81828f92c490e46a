/*
 * Bridges the plugin's offline-notice calls to a host OfflineNotice. createProxy builds a dynamic
 * proxy for the plugin class, looked up through AdManager's loader. invoke forwards showNotice,
 * with its message, and cancelNotice to the wrapped listener.
 */
package com.meizu.advertise.api;

import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface OfflineNotice {
    void showNotice(String message);
    void cancelNotice();

    class OfflineNoticeInvocationHandler implements InvocationHandler {

        private OfflineNotice listener;

        public static Class<?> getOfflineNoticeClass() throws Exception {
            return Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.download.OfflineNoticeFactory").clazz();
        }

        public static Object createProxy(OfflineNotice listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> interfaceClass = getOfflineNoticeClass();
            OfflineNoticeInvocationHandler handler = new OfflineNoticeInvocationHandler(listener);
            return Proxy.newProxyInstance(classLoader, new Class<?>[] { interfaceClass }, handler);
        }

        private OfflineNoticeInvocationHandler(OfflineNotice listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // With a null listener, every proxied call does nothing and returns null.
            if (listener == null) {
                return null;
            }
            String mName = method.getName();
            if ("showNotice".equals(mName)) {
                // Only the first argument is read, and it is cast to String.
                String message = (String) args[0];
                listener.showNotice(message);
                return null;
            }
            if ("cancelNotice".equals(mName)) {
                listener.cancelNotice();
                return null;
            }
            // Other methods, such as hashCode, equals and toString declared by Object, are invoked
            // on the listener itself with the same arguments.
            return method.invoke(listener, args);
        }
    }
}
