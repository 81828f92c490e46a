/*
 * A FrameLayout that fronts the plugin's video ad view. Its only constructor creates
 * com.meizu.advertise.plugin.views.VideoAdView by reflection, with a plugin Context and this
 * layout as parent. The other methods call same-named methods on that object by reflection.
 * Numeric queries fall back to 0. The deprecated config getters wrap whatever the plugin returns,
 * or null, in holder classes from com.meizu.advertise.wrap, so a holder is always returned.
 * Reflective failures go to AdManager.handleException.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.advertise.log.HostLogger;
import com.meizu.advertise.wrap.CountingHolder;
import com.meizu.advertise.wrap.ListeningHolder;
import com.meizu.advertise.wrap.ReadableHolder;
import com.meizu.advertise.wrap.WritableHolder;
import com.meizu.reflect.Reflect;

public class VideoAdView extends FrameLayout {

    /**
     * Null when creation failed; each method checks it and takes its local fallback.
     */
    private Object pluginView;

    /**
     * Only the (Context, AttributeSet) constructor is declared, which is the one layout inflation
     * calls.
     */
    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPluginView(context);
    }

    private void initPluginView(Context hostContext) {
        try {
            ClassLoader classLoader = AdManager.getClassLoader();
            Context pluginContext = AdManager.newPluginContext(hostContext);
            pluginView = Reflect.from(classLoader, "com.meizu.advertise.plugin.views.VideoAdView")
                    .constructor(Context.class, ViewGroup.class)
                    .newInstance(pluginContext, this);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes to the plugin view, not to this layout. The FrameLayout applies it itself
        // only when there is no plugin view or the plugin call throws.
        if(pluginView == null) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        try {
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("setPadding", int.class, int.class, int.class, int.class)
                    .invoke(pluginView, left, top, right, bottom);
        } catch (Exception e) {
            AdManager.handleException(e);
            // After the error is reported, the padding is still applied locally, so a failed
            // reflective call does not lose it.
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(pluginView == null) {
            return;
        }
        try {
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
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
            Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("onDetachedFromWindow").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }
    }

    /**
     * Returns 0 when there is no plugin view or the call fails, so 0 also covers those cases.
     */
    public int getStyleType() {
        if(pluginView == null) {
            return 0;
        }
        try {
            return (int) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getStyleType").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }

        return 0;
    }

    /**
     * 获取交互类型
     */
    public int getInteractionType() {
        // Same fallback rule as getStyleType: 0 when absent or failing.
        if(pluginView == null) {
            return 0;
        }
        try {
            return (int) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getInteractionType").invoke(pluginView);
        } catch (Exception e) {
            AdManager.handleException(e);
        }

        return 0;
    }

    @Deprecated
    public ListeningHolder getTitleConfig() {
        // Starts null so a reflective failure still produces a holder, wrapping null.
        Object config = null;
        if(pluginView == null) {
            // Even without a plugin view, a holder wrapping null is returned rather than null.
            return new ListeningHolder.ListeningHolderImpl(null);
        }
        try {
            config = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getTitleConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }

        // The plugin's config object is wrapped unchanged. The icon, image and label getters
        // follow the same pattern, each with its own holder type.
        return new ListeningHolder.ListeningHolderImpl(config);
    }

    @Deprecated
    public ReadableHolder getIconConfig() {
        Object config = null;
        if(pluginView == null) {
            return new ReadableHolder.ReadableHolderImpl(null);
        }
        try {
            config = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getIconConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }

        return new ReadableHolder.ReadableHolderImpl(config);
    }

    @Deprecated
    public WritableHolder getImageConfig() {
        Object config = null;
        if(pluginView == null) {
            return new WritableHolder.WritableHolderImpl(null);
        }
        try {
            config = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getImageConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }

        return new WritableHolder.WritableHolderImpl(config);
    }

    @Deprecated
    public CountingHolder getLabelConfig() {
        Object config = null;
        if(pluginView == null) {
            return new CountingHolder.CountingHolderImpl(null);
        }
        try {
            config = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getLabelConfig")
                    .invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }

        return new CountingHolder.CountingHolderImpl(config);
    }

    public int getCurrentPosition() {
    	HostLogger.debug("com.meizu.advertise.api.VideoAdView.getCurrentPosition");
        if(pluginView == null) {
            return 0;
        }
        try {
            // A null or non-Integer result throws NullPointerException or ClassCastException
            // inside the try; the exception is handled and 0 is returned.
            return (Integer) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.views.VideoAdView")
                    .method("getCurrentPosition").invoke(pluginView);
        } catch (Exception e) {
        	AdManager.handleException(e);
        }
        return 0;
    }
}
