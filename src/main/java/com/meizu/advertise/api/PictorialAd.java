/*
 * A FrameLayout that hosts a plugin view. The constructors create
 * com.meizu.advertise.plugin.views.PictorialAd through the plugin class loader, passing a plugin
 * Context and this layout as parent. The window attach and detach callbacks are then invoked on
 * that object by reflection. Failures go to AdManager.handleException instead of propagating.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.reflect.Reflect;

public class PictorialAd extends FrameLayout {

    /**
     * Stays null if reflective creation failed; the lifecycle methods then run only the
     * FrameLayout behavior.
     */
    private Object pluginView;

    public PictorialAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPluginView(context);
    }

    public PictorialAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPluginView(context);
    }

    private void initPluginView(Context hostContext) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(hostContext);
            // Passing this layout as the ViewGroup argument gives the plugin object the host
            // container to work in.
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.PictorialAd")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(pluginContext, this);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(pluginView == null) {
            return;
        }
        try {
            // The method is looked up by name on each call, and super has already run when the
            // plugin is notified.
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.PictorialAd")
                    .method("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(pluginView == null) {
            return;
        }
        try {
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.PictorialAd")
                    .method("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }
}
