/*
 * Hosts a plugin banner view, built by reflection, inside a FrameLayout and forwards only window
 * attach and detach to it. Both constructors build the plugin view the same way, with a context
 * from AdManager.newPluginContext and this frame as parent. If that fails, pluginView stays null
 * and the lifecycle overrides run only the frame's own handling.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.reflect.Reflect;

public class BannerView extends FrameLayout {

    /**
     * Null when construction failed. Both lifecycle overrides check it before forwarding.
     */
    private Object pluginView;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createPluginView(context);
    }

    /**
     * Any exception from class loading or construction goes to AdManager.handleException, so
     * neither constructor throws from this step.
     */
    private void createPluginView(Context context) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            context = AdManager.newPluginContext(context);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.BannerView")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(context, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // super runs before the plugin hears of the attach, whether or not a plugin view exists.
        super.onAttachedToWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.BannerView")
                    .method("onAttachedToWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // super runs before the plugin hears of the detach, and a failure in the plugin call does
        // not affect it.
        super.onDetachedFromWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.BannerView")
                    .method("onDetachedFromWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
