/*
 * A FrameLayout that hosts the plugin's splash ad view. Construction builds
 * com.meizu.advertise.plugin.views.SplashAd by reflection, with a plugin Context and this layout
 * as parent. The show-time queries and the attach/detach events are then forwarded to it by method
 * name. Failures from any reflective step go to AdManager.handleException rather than being thrown
 * to the caller.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.reflect.Reflect;

/**
 * 开屏广告
 */
public class SplashAd extends FrameLayout {

    /**
     * Null when initPluginView failed; every forwarding method checks it and skips the plugin.
     */
    private Object pluginView;

    public SplashAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPluginView(context);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPluginView(context);
    }

    private void initPluginView(Context hostContext) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(hostContext);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.SplashAd")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(pluginContext, this);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }

    /**
     * Returns 0 both when there is no plugin view and when the call fails, so a 0 reading cannot
     * be told apart from a failure.
     */
    public long getShowTime() {
        if(pluginView == null) {
            return 0;
        }
        try {
            // The boxed result is cast to long. A missing method or wrong return type throws
            // inside the try and falls through to return 0.
            return (long) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd")
                    .method("getShowTime").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }

        return 0;
    }

    /**
     * Same fallback as getShowTime: 0 when the plugin view is absent or the call throws.
     */
    public long getRemainTime() {
        if(pluginView == null) {
            return 0;
        }
        try {
            return (long) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd")
                    .method("getRemainTime").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }

        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // super.onAttachedToWindow has already run, so the layout is attached before the plugin
        // view is notified.
        if(pluginView == null) {
            return;
        }
        try {
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd")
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
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SplashAd")
                    .method("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }
}
