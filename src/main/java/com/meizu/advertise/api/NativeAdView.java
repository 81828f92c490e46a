/*
 * A FrameLayout that hands ad binding to a plugin-side delegate. Each constructor asks
 * NativeAdDelegate.NativeAdViewProxy for a delegate bound to a plugin Context and to this view.
 * Every interface call and every attach/detach event is then forwarded to that delegate. If
 * creating the delegate throws, the stack trace is printed and the view stays a plain container
 * whose ad calls do nothing.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 用于绑定开发者自定义的view
 */
public class NativeAdView extends FrameLayout implements NativeAdDelegate {
    /**
     * Null when creation failed; each forwarding method checks it before delegating.
     */
    private NativeAdDelegate delegate;

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDelegate();
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDelegate();
    }

    private void initDelegate() {
        try {
            // The plugin Context is derived from this view's own context, so it exists only once
            // super has run.
            Context pluginContext = AdManager.newPluginContext(getContext());
            delegate = NativeAdDelegate.NativeAdViewProxy.create(pluginContext, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOtherClickableViews(View... views) {
        if(delegate != null) {
            delegate.setOtherClickableViews(views);
        }
    }

    @Override
    public void setFunctionViews(View... views) {
        if(delegate != null) {
            delegate.setFunctionViews(views);
        }
    }

    @Override
    public void setCloseView(View view) {
        if(delegate != null) {
            delegate.setCloseView(view);
        }
    }

    /**
     * Empty body: the label view is neither stored nor forwarded.
     */
    public void setLabelView(View view) {
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (delegate != null) {
            delegate.onAttachedToWindow();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (delegate != null) {
            delegate.onDetachedFromWindow();
        }
    }

    @Override
    public void setAdListener(AdListener adListener) {
        if(delegate != null) {
            delegate.setAdListener(adListener);
        }
    }
}
