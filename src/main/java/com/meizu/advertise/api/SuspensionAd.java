/*
 * A RelativeLayout host for com.meizu.advertise.plugin.views.SuspensionAd. The constructors create
 * that view by reflection from the plugin class loader, with a plugin Context and this layout as
 * its parent. Window attach and detach events are forwarded to it by method name, and errors go to
 * AdManager.handleException.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meizu.reflect.Reflect;

public class SuspensionAd extends RelativeLayout {

    /**
     * Holds the plugin object created in initPluginView; it remains null if creation threw.
     */
    private Object pluginView;

    public SuspensionAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPluginView(context);
    }

    public SuspensionAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPluginView(context);
    }

    private void initPluginView(Context hostContext) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(hostContext);
            // The plugin class is loaded by name through AdManager's class loader, so it must
            // exist there with a (Context, ViewGroup) constructor.
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.SuspensionAd")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(pluginContext, this);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any exception from the lookup or the call goes to handleException instead of leaving
            // the lifecycle callback.
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SuspensionAd")
                    .method("onAttachedToWindow").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.SuspensionAd")
                    .method("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
    }
}
