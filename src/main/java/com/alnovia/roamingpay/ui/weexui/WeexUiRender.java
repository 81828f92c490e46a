/*
 * Loads a Weex page by URL and renders it into a given container, and builds intents that open
 * pages in WXUiRenderActivity. loadAndRender waits for WeexPageLoader to report the page ready,
 * then renderInto creates a fresh SDKInstance, stores it as the current one and registers a
 * listener. That listener starts rendering on the main thread, attaches the produced view to the
 * container and records success or failure in renderFailed. release destroys the current instance,
 * and a render posted from another thread is skipped if the field no longer holds its instance by
 * then. The static builders map a page number to an action-bar title and pack URL, target, params
 * and theme into a JSON extra.
 */
package com.alnovia.roamingpay.ui.weexui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.alnovia.auth.Logger;
import com.alnovia.roamingpay.ui.HistoryOrdersActivity;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.weexmanager.FeatureFlags;
import com.alnovia.weexmanager.JsPageManager;
import com.alnovia.weexmanager.WeexPageLoader;
import com.meizu.creator.commons.extend.module.navigator.IRenderListener;
import com.meizu.creator.commons.extend.module.navigator.SDKInstance;
import com.meizu.creator.commons.utils.ProcessUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

public class WeexUiRender {
    private static final String TAG = "WXUiRender";

    /**
     * Set true by onException and false again by onRenderSuccess, read through isRenderFailed; it
     * reads false before any render result arrives.
     */
    private boolean renderFailed = false;
    private SDKInstance sdkInstance;
    /**
     * Bound to the main looper so a render requested off the main thread is posted back to it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Rendering starts only once the loader calls onReady; if it never does, nothing is rendered.
     */
    public void loadAndRender(final Activity activity, final ViewGroup container,
            final String url) {
        WeexPageLoader.load(url, activity, new WeexPageLoader.RequestInfo() {
            @Override
            public void onReady() {
                renderInto(activity, container, url);
            }
        });
    }

    private void renderInto(final Activity activity, final ViewGroup container, final String url) {
        // The same strategy is passed to both renderByUrl calls below.
        final WXRenderStrategy strategy = WXRenderStrategy.APPEND_ONCE;
        final SDKInstance current = new SDKInstance(activity);
        // The field is overwritten here, while `current` keeps this instance so a posted render
        // can tell whether release() or a later renderInto has replaced it since.
        sdkInstance = current;
        sdkInstance.registerRenderListener(new IRenderListener() {

            @Override
            public void startRender() {
                Logger.logDebugIfEnabled(TAG, "startRender tid:" + Thread.currentThread());
                if (ProcessUtil.isMainThread() && ProcessUtil.isMainThread()) {
                    if (activity instanceof RootActivity) {
                        ((RootActivity) activity).setDecorFlag(true);
                    }
                    // The decor flag is set before rendering and cleared again in onRenderSuccess.
                    sdkInstance.renderByUrl(url, null, null, strategy);
                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The post is dropped if the field no longer holds this instance,
                            // which happens after release() or another renderInto.
                            if (sdkInstance != current) {
                                return;
                            }
                            if (activity instanceof RootActivity) {
                                ((RootActivity) activity).setDecorFlag(true);
                            }
                            sdkInstance.renderByUrl(url, null, null, strategy);
                        }
                    });
                }
            }

            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                Logger.logDebugIfEnabled(TAG, "onViewCreated tid:" + Thread.currentThread());
                // The view is added only when it has no parent, since addView throws for a view
                // that already has one; requestLayout runs either way.
                if (view.getParent() == null) {
                    container.addView(view);
                }
                container.requestLayout();
            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                Logger.logDebugIfEnabled(TAG, "onRenderSuccess tid:" + Thread.currentThread());
                renderFailed = false;
                // The decor flag is cleared only when this callback runs on the main thread.
                if (activity instanceof RootActivity && ProcessUtil.isMainThread()) {
                    ((RootActivity) activity).setDecorFlag(false);
                }
            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                Logger.logDebugIfEnabled(TAG, "onRefreshSuccess tid:" + Thread.currentThread());
            }

            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {
                Logger.logError(TAG, "onException: errCode= " + errCode + ", msg=" + msg);
                // Failure is recorded and the activity is switched to its store loading state; the
                // decor flag set in startRender is left as it is.
                renderFailed = true;
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).setStoreLoading(true);
                }
            }
        });
    }

    /**
     * Can be called repeatedly: a second call finds null and does nothing. A render still waiting
     * in mainHandler is then dropped by its instance check.
     */
    public void release() {
        if (sdkInstance != null) {
            sdkInstance.onActivityDestroy();
        }
        sdkInstance = null;
    }

    /**
     * Passes an empty params string.
     */
    public static Intent createPageIntent(Context context, int page, String type) {
        return createPageIntentWithParams(context, page, type, "");
    }

    public static Intent createDefaultPageIntent(Context context, int page) {
        return createPageIntentWithParams(context, page, "", "");
    }

    /**
     * Pages 2 and 3 keep a non-empty type from the caller and otherwise take a UiUtils label;
     * pages 4, 5, 14 and 7 always override type with a fixed title; any other page keeps the given
     * type. A type still empty at the end falls back to the app name, so page 9 with type "" gets
     * UiUtils.getAppName().
     */
    public static Intent createPageIntentWithParams(Context context, int page, String type,
            String params) {
        switch (page) {
            case 2:
                if (TextUtils.isEmpty(type)) {
                    type = UiUtils.getSoftSimHomeLabel();
                }
                break;
            case 3:
                if (TextUtils.isEmpty(type)) {
                    type = UiUtils.getRoamingLabel();
                }
                break;
            case 4:
                type = "个人中心";
                break;
            case 5:
                type = "常见问题";
                break;
            case 14:
                type = "实名认证";
                break;
            case 7:
                // without the flag the native history orders page is used instead of weex
                if (!FeatureFlags.isFlagSet()) {
                    // On this path type and params are ignored.
                    return new Intent(context, HistoryOrdersActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                type = "历史订单";
                break;
        }
        if (TextUtils.isEmpty(type)) {
            type = UiUtils.getAppName();
        }
        return buildWeexIntent(context, page, type, params);
    }

    /**
     * Produces JSON of the form {"url", "target", "params", "theme": {"statusBar": {"transparent":
     * true}, "actionBar": {..., "text": type}}} and hands its string form on.
     */
    private static Intent buildWeexIntent(Context context, int page, String type, String params) {
        JSONObject launchData = new JSONObject();
        // The page number is turned into a script path by JsPageManager.
        launchData.put("url", JsPageManager.getPagePath(page));
        launchData.put("target", "com.alnovia.roamingpay");
        launchData.put("params", params);
        JSONObject statusBar = new JSONObject();
        statusBar.put("transparent", true);
        JSONObject actionBar = new JSONObject();
        actionBar.put("hide", false);
        actionBar.put("back", true);
        actionBar.put("backgroundColor", "#ffffff");
        actionBar.put("textColor", "#99000000");
        actionBar.put("text", type);
        JSONObject theme = new JSONObject();
        theme.put("statusBar", statusBar);
        theme.put("actionBar", actionBar);
        launchData.put("theme", theme);
        return createWXUiRenderIntent(context, launchData.toJSONString(), page);
    }

    /**
     * The JSON goes under extra_launcher_app_data and the page number under page;
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
     */
    public static Intent createWXUiRenderIntent(Context context, String data, int page) {
        Intent intent = new Intent(context, WXUiRenderActivity.class);
        intent.putExtra("extra_launcher_app_data", data);
        intent.putExtra("page", page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public boolean isRenderFailed() {
        return renderFailed;
    }
}
