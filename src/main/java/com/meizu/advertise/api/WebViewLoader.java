/*
 * Lets plugin code ask a host WebViewLoader to load a URL through the plugin's web view interface.
 * Given the loader that defines that interface, createProxy returns a dynamic proxy, or null when
 * there is no listener. invoke forwards loadUrl and sends every other method to the handler
 * itself, whose equals and hashCode are overridden.
 */
package com.meizu.advertise.api;

import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface WebViewLoader {
    void loadUrl(String url);

    class WebViewInvocationHandler implements InvocationHandler {

        private WebViewLoader listener;
        /**
         * The proxy this handler serves, kept so that equals can compare against it.
         */
        private Object proxy;

        private WebViewInvocationHandler(WebViewLoader listener) {
            this.listener = listener;
        }

        public static Class<?> getWebViewClass(ClassLoader loader) throws Exception {
            return Reflect.from(loader, "com.meizu.advertise.plugin.js.IWebView").clazz();
        }

        public static Object createProxy(WebViewLoader listener, ClassLoader loader) throws Exception {
            if (listener == null) {
                return null;
            }

            Class<?> webViewClass = getWebViewClass(loader);
            Class[] interfaces = new Class[] { webViewClass };
            WebViewInvocationHandler handler = new WebViewInvocationHandler(listener);
            handler.proxy = Proxy.newProxyInstance(loader, interfaces, handler);
            return handler.proxy;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String mName = method.getName();
            if ("loadUrl".equals(mName)){
                String url = (String) args[0];
                listener.loadUrl(url);
                return null;
            }
            // Other methods, such as equals, hashCode and toString, run on this handler rather
            // than on the listener.
            return method.invoke(this, args);
        }

        @Override
        public boolean equals(Object obj) {
            if (proxy == obj) {
                return true;
            }
            if (obj == null || proxy == null || proxy.getClass() != obj.getClass()) {
                return false;
            }
            // Equality holds only for the very same proxy object; any other object of the proxy
            // class compares unequal.
            return obj == proxy;
        }

        @Override
        public int hashCode() {
            return listener != null ? listener.hashCode() : 0;
        }
    }
}
