/*
 * Creates the plugin's progress drawable for host code. The drawable class is loaded through the
 * plugin class loader, its static newInstance(Context) factory is resolved and cached, and create
 * invokes it with a plugin context. Any failure goes to AdManager.handleException and create
 * returns null, so callers must handle a null drawable.
 */
package com.meizu.advertise.label;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.meizu.advertise.api.AdManager;

import java.lang.reflect.Method;

public class ProgressDrawableFactory {
    private static Class<?> drawableClass;
    private static Method newInstanceMethod;

    static Class<?> loadDrawableClass() throws Exception {
        if (drawableClass == null) {
            String name = "com.meizu.advertise.plugin.web.ProgressDrawable";
            ClassLoader loader = AdManager.getClassLoader();
            drawableClass = loader.loadClass(name);
        }
        return drawableClass;
    }

    private static Method getNewInstanceMethod() throws Exception {
        if (newInstanceMethod == null) {
            Class<?> clazz = loadDrawableClass();
            newInstanceMethod = clazz.getDeclaredMethod("newInstance", new Class[]{Context.class});
            newInstanceMethod.setAccessible(true);
        }
        return newInstanceMethod;
    }

    public static Drawable create(Context context) {
        try {
            Context pluginContext = AdManager.newPluginContext(context);
            Method method = getNewInstanceMethod();
            // The receiver is null because newInstance is called as a static method.
            return (Drawable) method.invoke(null, pluginContext);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return null;
    }
}
