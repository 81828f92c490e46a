/*
 * Places a plugin view for an incentive ad, created by reflection, inside a FrameLayout and
 * forwards timing, playback-position, mute and window lifecycle calls to it. Both constructors
 * share createPluginView, which passes a plugin context from AdManager and this frame as the
 * ViewGroup. Every forwarded call first checks that the plugin view exists and sends exceptions to
 * AdManager.handleException. Reads return 0, 0L or false when nothing can be obtained.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.log.HostLogger;
import com.meizu.reflect.Reflect;

public class IncentiveAd extends FrameLayout {

    /**
     * Plugin-side view. It is null when creation failed, and every method checks it.
     */
    private Object pluginView;

    public IncentiveAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    public IncentiveAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createPluginView(context);
    }

    /**
     * Any exception while loading or constructing goes to AdManager.handleException and leaves
     * pluginView null, so neither constructor throws from here.
     */
    private void createPluginView(Context context) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            context = AdManager.newPluginContext(context);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(context, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * The result is cast to long, so a null or non-Long value from the plugin fails inside the
     * try. The method then returns 0L, the same value as having no plugin view.
     */
    public long getShowTime() {
        if (null == pluginView) {
            return 0L;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (long) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("getShowTime")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0L;
    }

    /**
     * Uses the same 0L fallback, so a caller cannot tell a true zero from a failure.
     */
    public long getRemainTime() {
        if (null == pluginView) {
            return 0L;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (long) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("getRemainTime")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0L;
    }

    /**
     * Logs on every call. Returns 0 when there is no plugin view or the call or int cast fails.
     */
    public int getCurrentPosition() {
        HostLogger.debug("com.meizu.advertise.api.IncentiveAd.getCurrentPosition");
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("getCurrentPosition")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * The requested value is logged before the null check, so the log records attempts even when
     * nothing is forwarded.
     */
    public void setMuteMode(boolean isMute) {
        HostLogger.debug("com.meizu.advertise.api.IncentiveAd.setMuteMode:" + isMute);
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("setMuteMode", boolean.class)
                    .invoke(pluginView, isMute);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Returns false both for no plugin view and for any failure in the call or cast.
     */
    public boolean getMuteMode() {
        HostLogger.debug("com.meizu.advertise.api.IncentiveAd.getMuteMode");
        if (null == pluginView) {
            return false;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (boolean) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("getMuteMode")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        // The frame's attach handling runs before the plugin is notified.
        super.onAttachedToWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("onAttachedToWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // super runs first, and a failure forwarding the detach is only reported.
        super.onDetachedFromWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.IncentiveAd")
                    .method("onDetachedFromWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
