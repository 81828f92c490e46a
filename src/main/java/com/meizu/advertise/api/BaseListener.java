/*
 * Declares the host-side ad callbacks and connects them to the plugin. AdListenerProxy builds a
 * java.lang.reflect.Proxy through AdManager's class loader. The proxy implements the plugin's
 * IAdListener interface and forwards each call to a BaseListener, matching on the method name.
 * Calls whose name matches no branch, and onDataLoadFinished, do nothing.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.HostLogger;
import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface BaseListener {
	void onLoadFinished();
    void onNoAd(long errorCode);
    void onError(String errorMsg);
    void onExposed();
    void onClick();

    class AdListenerProxy implements InvocationHandler {
        public static Class<?> getListenerClass() throws Exception {
            return Reflect.from(AdManager.getClassLoader(),
                    "com.meizu.advertise.plugin.views.listener.IAdListener").clazz();
        }

        /**
         * The proxy's class is defined in the plugin class loader, so it can be handed to plugin
         * code that expects IAdListener.
         */
        public static Object create(BaseListener listener) throws Exception {
            return Proxy.newProxyInstance(AdManager.getClassLoader(),
                    new Class<?>[]{getListenerClass()},
                    new AdListenerProxy(listener));
        }

        private BaseListener listener;

        private AdListenerProxy(BaseListener listener) {
            this.listener = listener;
        }

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
            // With a null listener, every forwarded call does nothing and returns null.
            if(listener == null) {
                return null;
            }

            String methodName = method.getName();
			HostLogger.debug("com.meizu.advertise.api AdListener invoke:" + methodName);
			if("onLoadFinished".equals(methodName)) {
				listener.onLoadFinished();
			} else if("onNoAd".equals(methodName)) {
				// The argument arrives boxed in the Object array, and this cast unboxes it.
				long errorCode = (Long) args[0];
                listener.onNoAd(errorCode);
			} else if("onError".equals(methodName)) {
				String errorMsg = (String) args[0];
                listener.onError(errorMsg);
			} else if("onExposed".equals(methodName)) {
                listener.onExposed();
			} else if("onClick".equals(methodName)) {
                listener.onClick();
            } else if("onClose".equals(methodName)) {

                // ExtendedCallback is tested first, so a listener that implements both types gets
                // only onIndexChanged. When args is null, an ExtendedCallback receives nothing.
                if(listener instanceof ExtendedCallback) {
                    if(args != null) {
                        int maxIndex = (int) args[0];
                        ((ExtendedCallback) listener).onIndexChanged(maxIndex);
                    }
                } else if(listener instanceof CloseListener) {
                    ((CloseListener) listener).onComplete();
                }
            } else if("onAdButtonClick".equals(methodName)) {

                // Only AdListener implementations receive button clicks, and only when arguments
                // are present.
                if(listener instanceof AdListener) {
                    if(args != null) {
                        int buttonIndex = (int) args[0];
                        ((AdListener) listener).onButtonClick(buttonIndex);
                    }
                }
            } else if("onDataLoadFinished".equals(methodName)) {

            }

			// Every branch is treated as a void callback, so null is returned for all names.
			return null;
		}
        
    }
}
