/*
 * Wraps a plugin video view, created by reflection from AdManager's class loader, in a FrameLayout
 * and forwards playback, layout and query calls to it by method name. The constructor creates the
 * plugin object once. setAdListener keeps the host listener and hands the plugin a proxy built by
 * PlaybackControlListener's invocation handler. When there is no plugin view or their call throws,
 * setVideoURI and bindData call notifyAdListener instead. Queries fall back to 0 or null-backed
 * holders, and setPadding falls back to the frame's own padding.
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

public class ExoVideoView extends FrameLayout {
    /**
     * Plugin-side view object. It is null if construction failed.
     */
    private Object pluginView;
    /**
     * The last listener passed to setAdListener. It is kept on this side even when there is no
     * plugin view, and notifyAdListener reads it.
     */
    private PlaybackControlListener adListener;

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createPluginView(context);
    }

    /**
     * Builds the plugin view through its (Context, ViewGroup) constructor, giving it the wrapped
     * plugin context and this frame. A failure is passed to AdManager.handleException and leaves
     * pluginView null.
     */
    private void createPluginView(Context context) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            context = AdManager.newPluginContext(context);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(context, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    public ExoVideoView setAdListener(PlaybackControlListener listener) {
        // Stored before the null check, so the listener is kept even when no plugin view exists.
        adListener = listener;
        if (null == pluginView) {
            return this;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            // Both the class and the proxy come from PlaybackControlListener's invocation handler.
            // The class serves as the parameter type when looking up setAdListener, and the proxy
            // wrapping the host listener is the argument passed.
            Class<?> listenerClazz = PlaybackControlListener.PlaybackControlListenerInvocationHandler.getPlaybackListenerClass();
            Object currentChaptersListenerProxy = PlaybackControlListener.PlaybackControlListenerInvocationHandler.createProxy(listener);
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("setAdListener", listenerClazz)
                    .invoke(pluginView, currentChaptersListenerProxy);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        // Returns this on every path, so calls can be chained.
        return this;
    }

    /**
     * Passes the URL through unchanged. With no plugin view, or when the call throws,
     * notifyAdListener is called instead, in the failure case after handleException.
     */
    public void setVideoURI(String url) {
        if (null == pluginView) {
            notifyAdListener();
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("setVideoURI", String.class)
                    .invoke(pluginView, url);
        } catch (Exception e) {
            AdManager.handleException(e);
            notifyAdListener();
        }
    }

    /**
     * Forwards the data string and action code as they are. Failure handling matches setVideoURI.
     */
    public void bindData(String data, int action) {
        if (null == pluginView) {
            notifyAdListener();
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("bindData", String.class, int.class)
                    .invoke(pluginView, data, action);
        } catch (Exception e) {
            AdManager.handleException(e);
            notifyAdListener();
        }
    }

    private void notifyAdListener() {
        AdManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The field is read when the Runnable runs, not when it is posted, so a listener
                // set in between is the one seen.
                PlaybackControlListener listener = adListener;
            }
        });
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // With no plugin view, padding goes straight to this frame.
        if (null == pluginView) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        // On success, super.setPadding is not called and the padding is left to the plugin. The
        // catch falls back to the frame's own padding.
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("setPadding", int.class, int.class, int.class, int.class)
                    .invoke(pluginView, left, top, right, bottom);
        } catch (Exception e) {
            AdManager.handleException(e);
            super.setPadding(left, top, right, bottom);
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        // The frame's attach handling runs first, then the plugin's, whose failure is only
        // reported.
        super.onAttachedToWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("onAttachedToWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // super first, then the plugin, in the same order as attach.
        super.onDetachedFromWindow();
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("onDetachedFromWindow")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Returns 0 for a real 0 from the plugin or for any failure, including a result that cannot be
     * cast to int.
     */
    public int getStyleType() {
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getStyleType")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Follows the same 0 fallback as getStyleType.
     */
    public int getInteractionType() {
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getInteractionType")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Always returns a new holder, wrapping the plugin's title configuration or null when there is
     * no plugin view or the call threw.
     */
    @Deprecated
    public ListeningHolder getTitleConfig() {
        Object config = null;
        if (null == pluginView) {
            return new ListeningHolder.ListeningHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getTitleConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ListeningHolder.ListeningHolderImpl(config);
    }

    /**
     * Uses the same rule as getTitleConfig, with a ReadableHolder.
     */
    @Deprecated
    public ReadableHolder getIconConfig() {
        Object config = null;
        if (null == pluginView) {
            return new ReadableHolder.ReadableHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getIconConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new ReadableHolder.ReadableHolderImpl(config);
    }

    /**
     * Uses the same rule, with a WritableHolder.
     */
    @Deprecated
    public WritableHolder getImageConfig() {
        Object config = null;
        if (null == pluginView) {
            return new WritableHolder.WritableHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getImageConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new WritableHolder.WritableHolderImpl(config);
    }

    /**
     * Uses the same rule, with a CountingHolder.
     */
    @Deprecated
    public CountingHolder getLabelConfig() {
        Object config = null;
        if (null == pluginView) {
            return new CountingHolder.CountingHolderImpl(config);
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            config = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getLabelConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return new CountingHolder.CountingHolderImpl(config);
    }

    public int getCurrentPosition() {
        // Logs on every call before the null check. Returns 0 when nothing can be read.
        HostLogger.debug("com.meizu.advertise.api.ExoVideoView.getCurrentPosition");
        if (null == pluginView) {
            return 0;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            return (int) Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("getCurrentPosition")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
        return 0;
    }

    /**
     * Logs first, then forwards. With no plugin view, the call returns after logging.
     */
    public void resume() {
        HostLogger.debug("com.meizu.advertise.api.ExoVideoView.resume");
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("resume")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Mirrors resume: logged, then forwarded only when a plugin view exists.
     */
    public void pause() {
        HostLogger.debug("com.meizu.advertise.api.ExoVideoView.pause");
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("pause")
                    .invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Only the flag is forwarded. This frame's own layout is not changed here.
     */
    public void setFullScreen(boolean fullScreen) {
        HostLogger.debug("com.meizu.advertise.api.ExoVideoView.setFullScreen");
        if (null == pluginView) {
            return;
        }
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Reflect.from(classLoader, "com.meizu.advertise.plugin.views.ExoVideoView")
                    .method("setFullScreen", boolean.class)
                    .invoke(pluginView, fullScreen);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }
}
