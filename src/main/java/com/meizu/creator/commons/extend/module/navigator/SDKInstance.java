/*
 * Wraps a weex page instance so that the caller's render listener is adapted to the library's
 * IWXRenderListener, and the render begins as soon as the listener is registered. Callbacks are
 * forwarded unchanged except onViewCreated, which first runs the optional fade-in. The two render
 * helpers only map onto the base class's render calls, and renderByUrl uses the url as the page
 * name too.
 */
package com.meizu.creator.commons.extend.module.navigator;

import android.content.Context;
import android.view.View;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

/**
 * The creator's page instance. Registering a render listener starts the render (through the
 * listener's startRender); a page with an alpha duration fades in over that many ms once created.
 */
public class SDKInstance extends WXSDKInstance {
    /**
     * Fade-in length in ms. A value of 0 (the default) or below shows the view without animation.
     * It is read in onViewCreated, so it has to be set before the view is created to take effect.
     */
    private long mAlphaDuration;

    public SDKInstance(Context context) {
        super(context);
    }

    public void setAlphaDuration(long alphaDuration) {
        mAlphaDuration = alphaDuration;
    }

    public void registerRenderListener(final IRenderListener listener) {
        super.registerRenderListener(new IWXRenderListener() {
            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                if (mAlphaDuration > 0 && view != null) {
                    // Starts the view fully transparent so the animation runs from alpha 0 to 1.
                    // The null check keeps a missing view from throwing.
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(mAlphaDuration).start();
                }
                listener.onViewCreated(instance, view);
            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                listener.onRenderSuccess(instance, width, height);
            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                listener.onRefreshSuccess(instance, width, height);
            }

            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {
                listener.onException(instance, errCode, msg);
            }
        });
        // Runs after registration, so callbacks from the render that startRender begins already
        // find the wrapper in place.
        listener.startRender();
    }

    public void renderByUrl(String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        renderByUrl(url, url, options, jsonInitData, flag);
    }

    public void renderByTemplate(String name, String template, Map<String, Object> options, String jsonInitData,
                                 WXRenderStrategy flag) {
        render(name, template, options, jsonInitData, flag);
    }
}
