/*
 * Exposes @NativeMethod entry points that page script reaches through a JsToAndroidBridge, and
 * forwards each call to a handler interface the host registers through a setter. Most entry points
 * post a Runnable to a main-looper Handler. That Runnable reads the handler field only when it
 * runs, and does nothing if no handler is set. Callback ids from script are wrapped in JsCallback
 * objects so handlers can answer later, and JSON or string arguments are converted before
 * hand-off. usageEvent, the *Sync getters and handleVCodeInput run on the calling thread instead.
 */
package com.meizu.hybrid.method;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.meizu.hybrid.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class BaseNativeInterface implements INativeInterface {
    /**
     * Log tag used by the log entry points and by the start-type and verification-code error
     * messages below.
     */
    private static final String TAG = "BaseNativeInterface";

    private ToastHandler mToastHandler;
    private EventHandler2 mEventHandler = null;
    private LoadingHandler mLoadingHandler;
    private SystemBarHandler mSystemBarHandler;
    private IntentHandler mIntentHandler;
    private PageHandler mPageHandler;
    private VCodeHandler mVCodeHandler;
    private DialogHandler mDialogHandler;
    private NetworkHandler mNetworkHandler;
    private PullToRefreshHandler mPullToRefreshHandler;
    private JsCallback mMarginCallback;
    private AppInfoHandler mAppInfoHandler;
    private JsCallback mVCodeCallback;
    private LoadingDialogHandler mLoadingDialogHandler;
    private ThemeHandler mThemeHandler;
    private CommonInfoHandler mCommonInfoHandler;
    private LoadingListener mLoadingListener;
    /**
     * Bound to the main looper, so every posted task runs on the UI thread, whatever thread the
     * bridge call arrives on. Tasks posted from the same thread run in the order they were posted.
     * Protected so subclasses can post their own UI work through the same queue.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Drops the listed handlers and both stored callbacks so this object stops holding them. The
     * intent, pull-to-refresh, app-info, loading-dialog and theme handlers and the loading
     * listener are left as they are. mUiHandler is cleared as well, and every posting entry point
     * uses it.
     */
    public void reset() {
        mToastHandler = null;
        mLoadingHandler = null;
        mPageHandler = null;
        mSystemBarHandler = null;
        mVCodeHandler = null;
        mMarginCallback = null;
        mVCodeCallback = null;
        mUiHandler = null;
        mEventHandler = null;
        mDialogHandler = null;
        mNetworkHandler= null;
        mCommonInfoHandler = null;
    }

    @NativeMethod
    public void log(final String mes) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, mes);
            }
        });
    }

    @NativeMethod
    public void logError(@Parameter("error") final String mes) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, mes);
            }
        });
    }

    /******************************************
     * Toast
     */
    public interface ToastHandler {
        void toast(String mes);

        void toastError(String mes);

        /**
         * Reached from the alert entry point further down, not from the toast methods.
         */
        void alert(String mes);
    }

    public void setToastHandler(ToastHandler toastHandler) {
        mToastHandler = toastHandler;
    }

    @NativeMethod
    public void toast(@Parameter("toastString") final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToastHandler != null) {
                    mToastHandler.toast(message);
                }
            }
        });
    }

    @NativeMethod
    public void toastError(@Parameter("toastString") final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToastHandler != null) {
                    mToastHandler.toastError(message);
                }
            }
        });
    }

    /*********************************************
     * Loading
     */
    public interface LoadingHandler {
        void startLoading(String mes);

        /**
         * Receives a JsCallback built from the script's callback id, so the handler can answer
         * script later instead of returning a value.
         */
        void startLoadingWithCallback(String message, JsCallback callback);

        void stopLoading();

        void setLoadingMessage(String message);
    }

    //注册通知LoadingView开始和结束的方法
    public static interface LoadingListener {
        /**
         * Notified after the LoadingHandler on every start and stop posted from script, even when
         * no LoadingHandler is set. setLoadingMessage and the loading-dialog methods never notify
         * it.
         */
        void onLoadingStarted();

        void onLoadingStopped();
    }

    public void setLoadingHandler(LoadingHandler loadingHandler) {
        mLoadingHandler = loadingHandler;
    }

    @NativeMethod
    public void startLoading(@Parameter("mes") final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingHandler != null) {
                    mLoadingHandler.startLoading(message);
                }
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingStarted();
                }
            }
        });
    }

    @NativeMethod
    public void startLoadingWithCallback(@Parameter("mes") final String message, @CallBack final String callbackID) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingHandler != null) {
                    mLoadingHandler.startLoadingWithCallback(message, JsCallback.create("").callbackId(callbackID));
                }
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingStarted();
                }
            }
        });
    }

    @NativeMethod
    public void stopLoading() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingHandler != null) {
                    mLoadingHandler.stopLoading();
                }
                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingStopped();
                }
            }
        });
    }

    @NativeMethod
    public void setLoadingMessage(@Parameter("message") final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingHandler != null) {
                    mLoadingHandler.setLoadingMessage(message);
                }
            }
        });
    }

    /***************************************************
     * usage event stats
     */
    public interface EventHandler2 {
        @Deprecated
        void usageEvent(final String eventName, final JSONObject eventData);

        void onEvent(final String pageName, final String eventName);

        void onEventWithProperty(final String pageName, final String eventName, final JSONObject eventData);
    }

    public void setEventHandler(EventHandler2 eventHandler) {
        mEventHandler = eventHandler;
    }

    @NativeMethod
    public void usageEvent(@Parameter("eventName") final String eventName, @Parameter("eventData") final JSONObject eventData) {
        if (null != mEventHandler) {
            mEventHandler.usageEvent(eventName, eventData);
        }
    }

    @NativeMethod
    public void onEvent(@Parameter("pageName") final String pageName, @Parameter("eventName") final String eventName) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mEventHandler) {
                    mEventHandler.onEvent(pageName, eventName);
                }
            }
        });
    }

    @NativeMethod
    public void onEventWithProperty(@Parameter("pageName") final String pageName, @Parameter("eventName") final String eventName, @Parameter("property") final JSONObject property) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mEventHandler) {
                    mEventHandler.onEventWithProperty(pageName, eventName, property);
                }
            }
        });
    }

    /*************************************
     * Systembar
     */
    public interface SystemBarHandler {
        void setTitle(final String title);

        /**
         * placement carries the script's "enable" argument, and pic carries "iconMark".
         */
        void addMenuItem(final String textKey, final String text, final String textColor, final String pic, final boolean placement, final JsCallback jsCallback);

        void getMargin(JsCallback jsCallback);

        public void updateMenuItem(String textKey, String text, String textColor, String pic, boolean placement);

        void removeAllMenuItem();
    }

    public void setSystemBarHandler(SystemBarHandler handler) {
        mSystemBarHandler = handler;
    }

    @NativeMethod
    public void setTitle(@Parameter("title") final String title) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mSystemBarHandler) {
                    mSystemBarHandler.setTitle(title);
                }
            }
        });
    }

    //获取 webview 尺寸
    @NativeMethod
    public void getMargin(@CallBack String callbackID) {
        mMarginCallback = JsCallback.create("").callbackId(callbackID);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mSystemBarHandler && null != mMarginCallback) {
                    mSystemBarHandler.getMargin(mMarginCallback);
                }
            }
        });
    }

    @NativeMethod
    public void addMenuItem(@Parameter("key") final String textKey, @Parameter("text") final String text,
                            @Parameter("textColor") final String color, @Parameter("iconMark") final String pic, @Parameter("enable") final boolean placement, @CallBack final String onClick) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mSystemBarHandler) {
                    JsCallback callback = JsCallback.create("").callbackId(onClick);
                    mSystemBarHandler.addMenuItem(textKey, text, color, pic, placement, callback);
                }
            }
        });
    }

    @NativeMethod
    public void updateMenuItem(@Parameter("key") final String textKey, @Parameter("text") final String text,
                               @Parameter("textColor") final String color, @Parameter("iconMark") final String pic, @Parameter("enable") final boolean placement) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mSystemBarHandler) {
                    mSystemBarHandler.updateMenuItem(textKey, text, color, pic, placement);
                }
            }
        });
    }

    @NativeMethod
    public void removeAllMenuItem() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mSystemBarHandler) {
                    mSystemBarHandler.removeAllMenuItem();
                }
            }
        });
    }

    /**********************************
     * Intent
     */
    public interface IntentHandler {
        void startActivityWithAction(final String intentData);
    }

    public void setIntentHandler(IntentHandler handler) {
        mIntentHandler = handler;
    }

    @NativeMethod
    public void startActivityWithAction(@Parameter("action") final String intentData) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIntentHandler != null) {
                    mIntentHandler.startActivityWithAction(intentData);
                }
            }
        });
    }

    /*******************************************
     * Page
     */
    public interface PageHandler {
        /**
         * Takes the start type as an int, and data and flags already turned into JSON text.
         * jsCallback is null when the page is opened through startPage.
         */
        void startPage2(final String url, final int startType, final String data, final String flags, JsCallback jsCallback);

        void finishPage(final String url, final String result);

        void finishModule(boolean result, String data);

        void startMultiPage(String pageArrayStr, String data);

        void addBackPressedListener(String listenerID);

        void addHomePressedListener(String listenerID);

        void showPageInfo();
    }

    public void setPageHandler(PageHandler pageHandler) {
        mPageHandler = pageHandler;
    }

    @NativeMethod
    public void startPage(@Parameter("url") final String url, @Parameter("start_type") final String startType,
                          @Parameter("data") final JSONObject data, @Parameter("display") final JSONObject flags) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    String dataStr = data != null ? data.toString() : "";
                    String flagStr = flags != null ? flags.toString() : "";
                    int type;
                    try {
                        type = Integer.valueOf(startType);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "invalid start_type: " + startType);
                        return;
                    }
                    mPageHandler.startPage2(url, type, dataStr, flagStr, null);
                }
            }
        });
    }

    @NativeMethod
    public void startPageWithCallback(@Parameter("url") final String url, @Parameter("start_type") final String startType,
                                      @Parameter("data") final JSONObject data, @Parameter("display") final JSONObject flags, @CallBack final String callbackId) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    String dataStr = data != null ? data.toString() : "";
                    String flagStr = flags != null ? flags.toString() : "";
                    JsCallback callback = JsCallback.create("").callbackId(callbackId);
                    int type;
                    try {
                        type = Integer.valueOf(startType);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "invalid start_type: " + startType);
                        return;
                    }
                    mPageHandler.startPage2(url, type, dataStr, flagStr, callback);
                }
            }
        });
    }

    @NativeMethod
    public void startMultiPage(@Parameter("list") final String pageArrayStr, @Parameter("display") final String data) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    mPageHandler.startMultiPage(pageArrayStr, data);
                }
            }
        });
    }

    @NativeMethod
    public void finishPage(@Parameter("url") final String url) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    mPageHandler.finishPage(url, null);
                }
            }
        });
    }

    @NativeMethod
    public void finishPageWithData(@Parameter("url") final String url, @Parameter("data") final JSONObject data) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    String dataStr = data != null ? data.toString() : "";
                    mPageHandler.finishPage(url, dataStr);
                }
            }
        });
    }

    @NativeMethod
    public void finishModule(@Parameter("result") final boolean result, @Parameter("data") final JSONObject data) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    String dataStr = data != null ? data.toString() : "";
                    mPageHandler.finishModule(result, dataStr);
                }
            }
        });
    }

    //提供添加点击backkey事件监听
    @NativeMethod
    public void addBackPressedListener(@CallBack final String listenerID) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    mPageHandler.addBackPressedListener(listenerID);
                }
            }
        });
    }

    //提供添加点击homekey事件监听
    @NativeMethod
    public void addHomePressedListener(@CallBack final String listenerID) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    mPageHandler.addHomePressedListener(listenerID);
                }
            }
        });
    }

    @NativeMethod
    public void showPageInfo() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageHandler != null) {
                    mPageHandler.showPageInfo();
                }
            }
        });
    }

    /*******************************************
     * VCode
     */
    public interface VCodeHandler {
        void addVCodeListener(JSONObject vCodeConfig);

        void removeVCodeListener();
    }

    public void setVCodeHandler(VCodeHandler vCodeHandler) {
        mVCodeHandler = vCodeHandler;
    }

    //提供添加验证码服务
    @NativeMethod
    public void addVCodeListener(@Parameter("vCodeConfig") final JSONObject vCodeConfig, @CallBack final String callbackID) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mVCodeHandler && null != vCodeConfig) {
                    mVCodeCallback = JsCallback.create("").callbackId(callbackID);
                    mVCodeHandler.addVCodeListener(vCodeConfig);
                }
            }
        });
    }

    //提供清除访问监听服务
    @NativeMethod
    public void removeVCodeListener() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mVCodeHandler) {
                    mVCodeHandler.removeVCodeListener();
                }
            }
        });
    }

    public void handleVCodeInput(WebView webView, String vCode) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("vCode", vCode);
            if (null != mVCodeCallback) {
                mVCodeCallback.result().data(jo.toString()).send(webView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "vCode change to Json error!!!");
        }
    }

    /***************************************
     * Dialog
     */
    public interface DialogHandler {
        void showMessage(String msg);

        /**
         * Any of the three callbacks may be null when script gave no id for it.
         */
        void showDialog(String title, String message, String okText, String cancelText, JsCallback okCallback, JsCallback cancelCallback, JsCallback dismissCallback);
    }

    public void setDialogHandler(DialogHandler dialogHandler) {
        mDialogHandler = dialogHandler;
    }

    @NativeMethod
    public void showMessage(@Parameter("msg") final String msg) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialogHandler != null) {
                    mDialogHandler.showMessage(msg);
                }
            }
        });
    }

    @NativeMethod
    public void showDialog(@Parameter("title") final String title, @Parameter("message") final String message, @Parameter("okText") final String okText, @Parameter("cancelText") final String cancelText,
                           @Parameter("okCallBack") final String okCallBack, @Parameter("cancelCallback") final String cancelCallback, @Parameter("dismissCallback") final String dismissCallback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                JsCallback callback = TextUtils.isEmpty(cancelCallback) ? null : JsCallback.create("").callbackId(cancelCallback);
                JsCallback okCallBack2 = TextUtils.isEmpty(okCallBack) ? null : JsCallback.create("").callbackId(okCallBack);
                JsCallback dismissCallback2 = TextUtils.isEmpty(dismissCallback) ? null : JsCallback.create("").callbackId(dismissCallback);
                if (mDialogHandler != null) {
                    mDialogHandler.showDialog(title, message, okText, cancelText, okCallBack2, callback, dismissCallback2);
                }
            }
        });
    }

    /****************************
     * Network
     */
    public interface NetworkHandler {
        void showNoNetworkDialog();

        void settingNetwork();

        void isNetworkAvailable(JsCallback jsCallback);

        void showNetworkError();

        void showNoNetwork();
    }

    public void setNetworkHandler(NetworkHandler networkHandler) {
        this.mNetworkHandler = networkHandler;
    }

    @NativeMethod
    public void showNoNetworkDialog() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkHandler != null) {
                    mNetworkHandler.showNoNetworkDialog();
                }
            }
        });
    }

    @NativeMethod
    public void alert(@Parameter("mes") final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mToastHandler != null) {
                    mToastHandler.alert(message);
                }
            }
        });
    }

    @NativeMethod
    public void settingNetwork() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkHandler != null) {
                    mNetworkHandler.settingNetwork();
                }
            }
        });
    }

    @NativeMethod
    public void isNetworkAvailable(@CallBack final String callbackID) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkHandler != null) {
                    mNetworkHandler.isNetworkAvailable(JsCallback.create("").callbackId(callbackID));
                }
            }
        });
    }

    @NativeMethod
    public void showNetworkError(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkHandler != null) {
                    mNetworkHandler.showNetworkError();
                }
            }
        });
    }

    @NativeMethod
    public void showNoNetwork(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkHandler != null) {
                    mNetworkHandler.showNoNetwork();
                }
            }
        });
    }

    /****************************
     * Pull to refresh
     */
    public static interface PullToRefreshHandler {
        /**
         * jsCallback wraps the script's callback id, built only when a handler is set.
         */
        void setEnablePullToRefresh(boolean enable, JsCallback jsCallback);

        void stopPullToRefresh();
    }

    public void setPullToRefreshHandler(PullToRefreshHandler pullToRefreshHandler) {
        this.mPullToRefreshHandler = pullToRefreshHandler;
    }

    //提供启动或禁止下拉刷新功能
    @NativeMethod
    public void setEnablePullToRefresh(@Parameter("enable") final boolean enable, @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPullToRefreshHandler) {
                    JsCallback jsCallback = JsCallback.create("").callbackId(callback);
                    mPullToRefreshHandler.setEnablePullToRefresh(enable, jsCallback);
                }
            }
        });
    }

    /*******************************
     * APPInfo
     */
    public interface AppInfoHandler {
        void getAppInfo2(String packageName, JsCallback jsCallback);

        String getAppInfoSync(String packageName);
    }

    public void setAppInfoHandler(AppInfoHandler appInfoHandler) {
        this.mAppInfoHandler = appInfoHandler;
    }

    @NativeMethod
    public void getAppInfo(@Parameter("packageName") final String pkgName, @CallBack final String callback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mAppInfoHandler) {
                    JsCallback jsCallback = JsCallback.create("").callbackId(callback);
                    mAppInfoHandler.getAppInfo2(pkgName, jsCallback);
                }
            }
        });
    }

    @NativeMethod
    public String getAppInfoSync(@Parameter("packageName") String pkgName) {
        if (null != mAppInfoHandler) {
            return mAppInfoHandler.getAppInfoSync(pkgName);
        }
        return "";
    }

    @NativeMethod
    public void stopPullToRefresh() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mPullToRefreshHandler) {
                    mPullToRefreshHandler.stopPullToRefresh();
                }

            }
        });
    }

    public void setLoadingDialogHandler(LoadingDialogHandler loadingDialogHandler) {
        this.mLoadingDialogHandler = loadingDialogHandler;
    }

    public void setThemeHandler(ThemeHandler themeHandler) {
        this.mThemeHandler = themeHandler;
    }

    public void setCommonInfoHandler(CommonInfoHandler commonInfo) {
        this.mCommonInfoHandler = commonInfo;
    }

    @NativeMethod
    public void showLoadingDialog(@Parameter("mes") final String message) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialogHandler != null) {
                    mLoadingDialogHandler.showLoadingDialog2(message);
                }
            }
        });
    }

    @NativeMethod
    public void hideLoadingDialog() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialogHandler != null) {
                    mLoadingDialogHandler.hideLoadingDialog();
                }
            }
        });
    }

    @NativeMethod
    public void setToolbarBackgroundColor(@Parameter("color") final int color) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThemeHandler != null) {
                    mThemeHandler.setToolbarBackgroundColor(color);
                }
            }
        });
    }

    @NativeMethod
    public void setDarkStatusBarIcon(@Parameter("isDark") final boolean isDark) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThemeHandler != null) {
                    mThemeHandler.setDarkStatusBarIcon(isDark);
                }
            }
        });
    }

    @NativeMethod
    public void setTitleColor(@Parameter("color") final int color) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThemeHandler != null) {
                    mThemeHandler.setTitleColor(color);
                }
            }
        });
    }

    @NativeMethod
    public void setNavigationBar(@Parameter("color") final int color, @Parameter("isDark") final boolean isDark) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThemeHandler != null) {
                    mThemeHandler.setNavigationBar(color, isDark);
                }
            }
        });
    }

    @NativeMethod
    public void hasNavigationBar(@CallBack final String callbackID) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mThemeHandler != null) {
                    mThemeHandler.checkNavigationBar(JsCallback.create("").callbackId(callbackID));
                }
            }
        });
    }

    @NativeMethod
    public String getCommonInfoSync(@Parameter("key") final String key) {
        if (mCommonInfoHandler != null) {
            return this.mCommonInfoHandler.getCommonInfo(key);
        }
        return null;
    }

    @NativeMethod
    public String getPhoneNumberSync() {
        if (mCommonInfoHandler != null) {
            return this.mCommonInfoHandler.getPhoneNumber();
        }
        return null;

    }


    public static interface LoadingDialogHandler {
        void showLoadingDialog2(String mes);

        void hideLoadingDialog();
    }

    public static interface ThemeHandler {
        void setToolbarBackgroundColor(int color);

        void setDarkStatusBarIcon(boolean isDark);

        void setTitleColor(int color);

        void setNavigationBar(int color, boolean isDark);

        void checkNavigationBar(JsCallback jsCallback);
    }

    public static interface CommonInfoHandler {
        String getCommonInfo(String key);

        String getPhoneNumber();
    }

    @Override
    public JsToAndroidBridge getJsToAndroidBridge() {
        return new JsToAndroidBridge(this);
    }

    /**
     * Holds a single listener: a second registration replaces the first, and reset leaves it in
     * place.
     */
    public void registerLoadingListener(LoadingListener loadingListener){
        this.mLoadingListener = loadingListener;
    }
}
