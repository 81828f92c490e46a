/*
 * Exposes a FrameLayout whose behaviour lives in a view object built by reflection from a class
 * loaded through AdManager's class loader. The constructor builds that object once, giving it a
 * plugin context and this frame. After that, each public or overridden method looks up the
 * same-named method on the plugin class and invokes it on the stored object. When the object is
 * missing or a call throws, the exception goes to AdManager.handleException and the method falls
 * back: to 0, false, a holder around null, the frame's own padding, or doing nothing.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.log.HostLogger;
import com.meizu.advertise.wrap.ListeningHolder;
import com.meizu.advertise.wrap.ReadableHolder;
import com.meizu.advertise.wrap.WritableHolder;
import com.meizu.advertise.wrap.CountingHolder;
import com.meizu.reflect.Reflect;

public class AdView extends FrameLayout {

    /**
     * Plugin-side view instance. It is null when creation failed, and every method here checks it
     * before forwarding.
     */
    private Object pluginView;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs only after the superclass constructor returns. Any overridden method the
        // framework calls during super(...) therefore still sees pluginView as null and takes its
        // fallback path.
        createPluginView(context);
    }

    /**
     * Resolves the plugin class with AdManager's class loader and invokes its (Context, ViewGroup)
     * constructor, with this frame as the ViewGroup. A failure in any step (loading, wrapping the
     * context or constructing) is handed to AdManager.handleException and leaves pluginView null,
     * so the constructor itself does not throw from here.
     */
    private void createPluginView(Context context) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            // The plugin receives the context returned by AdManager.newPluginContext, while the
            // frame keeps the caller's original context passed to super.
            context = AdManager.newPluginContext(context);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(context, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // With no plugin view, padding is applied directly to this frame.
        if (null == pluginView) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        // When the plugin call succeeds, super.setPadding is not called here, so this method
        // leaves the frame's padding to the plugin. The catch restores the plain frame behaviour
        // when the call throws.
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("setPadding", int.class, int.class, int.class, int.class)
                    .invoke(pluginView, left, top, right, bottom);
        } catch (Exception e) {
            AdManager.handleException(e);
            super.setPadding(left, top, right, bottom);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        // The frame's own attach handling runs first and unconditionally. The plugin is notified
        // afterwards, and a failure there does not undo the super call.
        super.onAttachedToWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("onAttachedToWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The same order as attach applies here: super first, then the plugin, whose failure is
        // only reported.
        super.onDetachedFromWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("onDetachedFromWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Returns 0 when there is no plugin view or the call fails. A null or non-integer result fails
     * the int cast inside the try and also yields 0, so callers cannot tell a real 0 from a
     * failure.
     */
    public int getStyleType() {
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getStyleType")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Follows the same pattern as getStyleType, where 0 doubles as the failure value.
     */
    public int getInteractionType() {
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getInteractionType")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Always returns a new holder. It wraps whatever the plugin returned, or null when there is no
     * plugin view or the call threw, so callers get a non-null holder in every case.
     */
    @Deprecated
    public ListeningHolder getTitleConfig() {
        Object config = null;
        if (null == pluginView) {
            return new ListeningHolder.ListeningHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getTitleConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ListeningHolder.ListeningHolderImpl(config);
    }

    /**
     * Uses the same wrapping rule as getTitleConfig, here a ReadableHolder around the plugin's
     * icon configuration or null.
     */
    @Deprecated
    public ReadableHolder getIconConfig() {
        Object config = null;
        if (null == pluginView) {
            return new ReadableHolder.ReadableHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getIconConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ReadableHolder.ReadableHolderImpl(config);
    }

    /**
     * Uses the same wrapping rule, a WritableHolder around the plugin's image configuration or
     * null.
     */
    @Deprecated
    public WritableHolder getImageConfig() {
        Object config = null;
        if (null == pluginView) {
            return new WritableHolder.WritableHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getImageConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new WritableHolder.WritableHolderImpl(config);
    }

    /**
     * Uses the same wrapping rule, a CountingHolder around the plugin's label configuration or
     * null.
     */
    @Deprecated
    public CountingHolder getLabelConfig() {
        Object config = null;
        if (null == pluginView) {
            return new CountingHolder.CountingHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getLabelConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new CountingHolder.CountingHolderImpl(config);
    }

    public int getCurrentPosition() {
        // The debug line is written on every call, even when there is no plugin view.
        HostLogger.debug("com.meizu.advertise.api.AdView.getCurrentPosition");
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getCurrentPosition")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Returns false both when there is no plugin view and when the call or the boolean cast fails.
     */
    public boolean getVideoMuteMode() {
        HostLogger.debug("com.meizu.advertise.api.AdView.getVideoMuteMode");
        if (null == pluginView) {
            return false;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (boolean) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("getVideoMuteMode")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return false;
    }

    /**
     * Forwards the mute flag. With no plugin view the call is dropped, and the value is not stored
     * anywhere on this side.
     */
    public void setVideoMuteMode(boolean mute) {
        HostLogger.debug("com.meizu.advertise.api.AdView.getVideoMuteMode");
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.AdView")
                    .method("setVideoMuteMode", boolean.class)
                    .invoke(pluginView, mute);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
