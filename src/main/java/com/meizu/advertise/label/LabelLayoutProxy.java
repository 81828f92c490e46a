/*
 * Drives the plugin's label-layout controller from host code through reflection alone. The
 * constructor loads the controller class, creates an instance and installs a listener proxy backed
 * by CloseListenerProxy, so setOnCloseListener later only swaps the callback inside that handler.
 * init passes a plugin context and the parent group to the controller, and getLabelView and
 * getCloseView return the controller's views. Classes and Method handles sit in static fields
 * shared by all instances, and reflective failures go to AdManager.handleException instead of
 * propagating.
 */
package com.meizu.advertise.label;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.SimpleCallback;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LabelLayoutProxy {
    private CloseListenerProxy closeListenerProxy;
    private Context context;
    /**
     * Stays null if construction fails, in which case init returns without doing anything.
     */
    private Object controller;
    private static Class<?> controllerClass;
    /**
     * Each Method is looked up on first use and then reused. setAccessible lets non-public
     * controller methods be called.
     */
    private static Method setCloseListenerMethod;
    private static Method initMethod;
    private static Method getLabelViewMethod;
    private static Method getCloseViewMethod;

    private static Class<?> loadControllerClass() throws Exception {
        if (controllerClass == null) {
            String name = "com.meizu.advertise.plugin.views.controller.LabelLayoutController";
            ClassLoader loader = AdManager.getClassLoader();
            controllerClass = loader.loadClass(name);
        }
        return controllerClass;
    }

    /**
     * The parameter is the listener interface type. It only matters on the first call, because
     * afterwards the cached Method is returned and cls is ignored.
     */
    private static Method getSetCloseListenerMethod(Class<?> cls) throws Exception {
        if (setCloseListenerMethod == null) {
            Class<?> type = loadControllerClass();
            setCloseListenerMethod = type.getDeclaredMethod("setOnCloseListener", new Class[] { cls });
            setCloseListenerMethod.setAccessible(true);
        }
        return setCloseListenerMethod;
    }

    private static Method getInitMethod() throws Exception {
        if (initMethod == null) {
            Class<?> type = loadControllerClass();
            initMethod = type.getDeclaredMethod("init", new Class[] { Context.class, ViewGroup.class });
            initMethod.setAccessible(true);
        }
        return initMethod;
    }

    private static Method getLabelViewMethodHandle() throws Exception {
        if (getLabelViewMethod == null) {
            Class<?> type = loadControllerClass();
            getLabelViewMethod = type.getDeclaredMethod("getLabelView", new Class[0]);
            getLabelViewMethod.setAccessible(true);
        }
        return getLabelViewMethod;
    }

    private static Method getCloseViewMethod() throws Exception {
        if (getCloseViewMethod == null) {
            Class<?> type = loadControllerClass();
            getCloseViewMethod = type.getDeclaredMethod("getCloseView", new Class[0]);
            getCloseViewMethod.setAccessible(true);
        }
        return getCloseViewMethod;
    }

    public LabelLayoutProxy(Context context) {
        this.context = context;
        closeListenerProxy = new CloseListenerProxy();
        try {
            Class<?> controllerType = loadControllerClass();
            // Needs an accessible no-argument constructor on the controller; Class.newInstance
            // throws otherwise, and the exception is handled below.
            Object newInstance = controllerType.newInstance();
            controller = newInstance;

            Class<?> listenerType = CloseListenerProxy.loadListenerClass();
            ClassLoader loader = AdManager.getClassLoader();
            Class[] classes = new Class[]{listenerType};
            // The proxy is created in the plugin class loader so it has the interface type that
            // setOnCloseListener expects.
            Object listener = Proxy.newProxyInstance(loader, classes, closeListenerProxy);
            Method setListener = getSetCloseListenerMethod(listenerType);
            setListener.invoke(controller, listener);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void init(Context context, ViewGroup viewGroup) {
        try {
            if (controller == null) {
                return;
            }
            // The controller gets the context built by AdManager.newPluginContext, not the
            // caller's context.
            Context pluginContext = AdManager.newPluginContext(context);
            Method initMethodHandle = getInitMethod();
            initMethodHandle.invoke(controller, pluginContext, viewGroup);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public void setOnCloseListener(SimpleCallback listener) {
        if (closeListenerProxy == null) {
            return;
        }
        closeListenerProxy.setListener(listener);
    }

    public TextView getLabelView() {
        try {
            if (closeListenerProxy == null) {
                return new TextView(context);
            }
            Method getLabelViewMethodHandle = getLabelViewMethodHandle();
            // On any reflective exception, including a failed cast, the catch below falls through
            // to a fresh empty TextView on the stored context, so callers get a placeholder
            // instead of an exception.
            TextView labelView = (TextView) getLabelViewMethodHandle.invoke(controller);
            return labelView;
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new TextView(context);
    }

    public ImageView getCloseView() {
        try {
            if (closeListenerProxy == null) {
                return new ImageView(context);
            }
            Method getCloseViewMethodHandle = getCloseViewMethod();
            // Same fallback as getLabelView, with an empty ImageView.
            ImageView closeView = (ImageView) getCloseViewMethodHandle.invoke(controller);
            return closeView;
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ImageView(context);
    }
}
