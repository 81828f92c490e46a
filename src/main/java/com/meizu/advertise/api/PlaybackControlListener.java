/*
 * Relays playback-control events from the plugin to a host PlaybackControlListener. createProxy
 * looks up the plugin listener interface through AdManager's loader and returns a dynamic proxy
 * over it. The proxy's invoke unboxes the first argument and calls onFullScreenChange or
 * onVisibilityChange on the wrapped listener.
 */
package com.meizu.advertise.api;

import com.meizu.advertise.log.HostLogger;
import com.meizu.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public interface PlaybackControlListener {
    void onFullScreenChange(boolean full);

    void onVisibilityChange(int visible);


    class PlaybackControlListenerInvocationHandler implements InvocationHandler {

        private PlaybackControlListener listener;

        public static Class<?> getPlaybackListenerClass() throws Exception {
            return Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.listener.IPlaybackControllListener").clazz();
        }

        public static Object createProxy(PlaybackControlListener listener) throws Exception {
            ClassLoader classLoader = AdManager.getClassLoader();
            Class<?> interfaceClass = getPlaybackListenerClass();
            PlaybackControlListenerInvocationHandler handler = new PlaybackControlListenerInvocationHandler(listener);
            return Proxy.newProxyInstance(classLoader, new Class<?>[] { interfaceClass }, handler);
        }

        private PlaybackControlListenerInvocationHandler(PlaybackControlListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // With no listener, each call returns null without logging.
            if (listener == null) {
                return null;
            }
            String mName = method.getName();
            // Every call that reaches a non-null listener logs its method name before dispatch.
            HostLogger.debug("com.meizu.advertise.api PlaybackControllListener invoke:" + mName);
            if ("onFullScreenChange".equals(mName)) {
                // args[0] arrives boxed as a Boolean and is unboxed for the host method.
                boolean isFull = (Boolean) args[0];
                listener .onFullScreenChange(isFull);
            }
            // This is checked on its own, apart from the branch above. Method names that match
            // neither check fall through to return null.
            if ("onVisibilityChange".equals(mName)) {
                int visible = (Integer) args[0];
                listener.onVisibilityChange(visible);
            }
            return null;
        }
    }
}
