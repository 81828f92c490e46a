/*
 * Keeps one instance per activity in a weak map, so an activity that is never passed to destroy
 * can still be collected. Callers chain titleBar and transparentStatusBar, then call init. init
 * draws the window under the status bar and pushes the title bar down by the status bar's height.
 * destroy removes the entry.
 */
package com.meizu.creator.commons.utils.BarUtil;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.creator.commons.utils.Utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays an activity's content under its status bar: one bar per activity, set up by init() and
 * dropped by destroy().
 */
public class ImmersionBar {
    /**
     * Weak keys mean the map never keeps an activity alive. Both with and destroy lock on the
     * class before touching it.
     */
    private static final Map<Activity, ImmersionBar> sBars = new WeakHashMap<>();
    private final Activity mActivity;
    private View mTitleBar;
    private boolean mTransparent;
    private View mPaddedBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * The bar of the activity, made on first use; null for a finished or missing activity.
     */
    public static synchronized ImmersionBar with(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ImmersionBar bar = sBars.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            sBars.put(activity, bar);
        }
        return bar;
    }

    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mTransparent = true;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        // Translucent status is cleared and bar backgrounds are enabled, because setStatusBarColor
        // only takes effect under those two flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // The existing flags are kept by or-ing them in. The two added flags let the content
        // extend under the status bar.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (mTransparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Comparing with the last padded view means a repeated init adds the status-bar padding
        // once, not once per call. A different title bar is padded anew.
        if (mTitleBar != null && mTitleBar != mPaddedBar) {
            mPaddedBar = mTitleBar;
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(),
                    mTitleBar.getPaddingTop() + Utils.getStatusBarHeight(mActivity),
                    mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
        }
    }

    public void destroy() {
        synchronized (ImmersionBar.class) {
            sBars.remove(mActivity);
        }
    }
}
