/*
 * Gives host code a typed handle on a native ad view that lives in the plugin. create calls the
 * plugin class's static newInstance with a Context and a container, and NativeAdViewProxy keeps
 * the object it returns. Each interface method is forwarded by name through reflection on that
 * object's own class and loader. Failures are printed and swallowed, so callers never see an
 * exception from the setters or from the attach and detach hooks.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.reflect.Reflect;

public interface NativeAdDelegate {

    void setOtherClickableViews(View... views);

    void setFunctionViews(View... views);

    void setCloseView(View closeView);

    void setAdListener(AdListener adListener);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    class NativeAdViewProxy implements NativeAdDelegate {

        /**
         * The plugin-side view object; when it is null, every forwarded call does nothing.
         */
        private final Object target;

        public NativeAdViewProxy(Object target) {
            this.target = target;
        }

        public static Class getViewClass() throws Exception {
            return Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.nativead.NativeAdView").clazz();
        }

        public static NativeAdViewProxy create(Context context, ViewGroup container) throws Exception {
            // The class is first resolved through AdManager's loader, so newInstance is looked up
            // in the same loader that defined the plugin view class.
            ClassLoader loader = getViewClass().getClassLoader();
            Object newInstance = Reflect.from(loader, "com.meizu.advertise.plugin.nativead.NativeAdView")
                    .method("newInstance", Context.class, ViewGroup.class).invoke(null, context, container);
            return new NativeAdViewProxy(newInstance);
        }

        private Object invokeWithArgs(String methodName, Class[] paramType, Object[] args) throws Exception {
            if (target == null) {
                return null;
            }
            // The lookup uses the target's own class name and loader. The args array is passed as
            // the invoke arguments, so a varargs View[] goes in as a single element.
            return Reflect.from(target.getClass().getClassLoader(), target.getClass().getName()).method(methodName, paramType).invoke(target, args);
        }

        private Object invokeNoArgs(String methodName) throws Exception {
            if (target == null) {
                return null;
            }
            return Reflect.from(target.getClass().getClassLoader(), target.getClass().getName()).method(methodName).invoke(target);
        }

        @Override
        public void setOtherClickableViews(View... views) {
            try {
                invokeWithArgs("setOtherClickableViews", new Class[] { View[].class }, new Object[] { views });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setFunctionViews(View... views) {
            try {
                invokeWithArgs("setFunctionViews", new Class[] { View[].class }, new Object[] { views });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setCloseView(View closeView) {
            try {
                invokeWithArgs("setCloseView", new Class[] { View.class }, new Object[] { closeView });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setAdListener(AdListener adListener) {
            try {
                // The host AdListener is passed as the object from
                // BaseListener.AdListenerProxy.create. The class from getListenerClass is the
                // parameter type used to find the plugin's setAdListener.
                Class adListenerClass = BaseListener.AdListenerProxy.getListenerClass();
                Object listener = BaseListener.AdListenerProxy.create(adListener);
                invokeWithArgs("setAdListener", new Class[] { adListenerClass }, new Object[] { listener });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAttachedToWindow() {
            try {
                invokeNoArgs("onAttachedToWindow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            try {
                invokeNoArgs("onDetachedFromWindow");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
