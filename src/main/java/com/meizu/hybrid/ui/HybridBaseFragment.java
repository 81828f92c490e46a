/*
 * Hosts one web page in a HybridView inside a HybridBaseActivity and connects the page's
 * JavaScript bridge to native behaviour. onCreate reads the url and data arguments, and
 * onCreateView builds the native interface before the web view and its clients, because the view
 * registers that interface's bridge. After that, the page drives the fragment through handler
 * objects installed on BaseNativeInterface. Load state is kept in a few shared flags:
 * shouldOverrideUrlLoading and onProgressChanged set them, onPageFinished reads them, and a
 * 60-second timeout task posted to the inherited handler can also change them. File chooser
 * requests and child pages leave through startActivitySafely and come back in onActivityResult,
 * where each stored callback is answered once and then cleared.
 */
package com.meizu.hybrid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meizu.advertise.api.SimpleJsAdBridge;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.util.NavigationBarUtils;
import com.meizu.hybrid.BaseWebView;
import com.meizu.hybrid.JsCallback;
import com.meizu.hybrid.NativeUrlHandler;
import com.meizu.hybrid.ResourceIds;
import com.meizu.hybrid.model.PageData;
import com.meizu.hybrid.base.BaseFragment;
import com.meizu.hybrid.util.CacheCleaner;
import com.meizu.hybrid.util.CommonInfoUtils;
import com.meizu.hybrid.util.ImageFileUtils;
import com.meizu.hybrid.util.NetworkUtils;
import com.meizu.hybrid.util.ToolbarUtils;
import com.meizu.hybrid.util.UrlUtils;
import com.meizu.hybrid.vcode.VCodeDialog;
import com.meizu.hybrid.vcode.VCodeParams;
import com.meizu.hybrid.method.BaseNativeInterface;
import com.meizu.hybrid.method.UrlHandler;

import flyme.support.v7.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HybridBaseFragment extends BaseFragment implements BaseWebView.OnScrollChangedCallback,
    HybridBaseActivity.PressListener {

    /**
     * Runs when TIMEOUT_LOADING passes before progress goes above 10 or reaches 95. It marks the
     * load as failed, so the next onPageFinished shows the network error view. It also stops the
     * web view and hides the progress bar through the handler. Clearing timeoutRunnable makes the
     * next scheduleLoadTimeout create a fresh task.
     */
    class LoadTimeoutTask implements Runnable {
        @Override
        public void run() {
            // onPageFinished reads this flag and then posts showNetworkError instead of showing
            // the content.
            pageLoadSucceeded = false;
            if (hybridView != null) {
                hybridView.getWebView().stopLoading();
            }
            handler.sendEmptyMessage(WHAT_HIDE_PROGRESS_AFTER_TIMEOUT);
            timeoutRunnable = null;
        }
    }

    private static final String TAG = "HybridBaseFragment";

    /**
     * Message codes for handleMessage. They share one switch, so each value must be distinct.
     */
    private static final int WHAT_UPDATE_PROGRESS = 3;
    private static final int WHAT_HIDE_PROGRESS_AFTER_TIMEOUT = 2;
    private static final int WHAT_ON_VCODE_INPUT = 1;
    /**
     * Request code for camera, gallery and file-picker results, which onActivityResult routes back
     * to the stored upload callbacks.
     */
    private static final int REQUEST_CODE_FILE_CHANGE = 30;
    /**
     * Request code for child pages started by startPage or openPageList. Their result goes to
     * pageResultCallback.
     */
    static final int REQUEST_CODE_START_PAGE = 10;
    /**
     * Sixty seconds in milliseconds, used as the delay in scheduleLoadTimeout.
     */
    private static final int TIMEOUT_LOADING = 60000;
    /**
     * Result code a child page can return. onActivityResult then calls activity.finishAllPages
     * instead of answering the page callback.
     */
    private static final int FILE_SUCCESS_RESULT = 11;


    /**
     * Set in onCreate by casting getActivity(), so the fragment only works inside a
     * HybridBaseActivity.
     */
    protected HybridBaseActivity activity;
    protected HybridView hybridView;
    /**
     * The pending LoadTimeoutTask, or null when none is posted. Progress updates and the task
     * itself reset it to null.
     */
    private Runnable timeoutRunnable;
    protected String pageUrl;
    /**
     * JSON string from the "data" argument. It is passed to the page's initParams function once
     * the main URL finishes loading.
     */
    protected String pageData;
    /**
     * Read from the "webViewLayerType" argument, with View.LAYER_TYPE_HARDWARE as the default.
     */
    protected int webViewLayerType;
    /**
     * JavaScript functions the page registers through addBackPressedListener and
     * addHomePressedListener. onBackPressed and onHomePressed call them.
     */
    protected JsCallback backCallback;
    protected JsCallback closeCallback;
    /**
     * Makes sure the initParams parameters are built only once. Later finishes of the same URL
     * reuse them.
     */
    private boolean pageDataSent;
    /**
     * initParamsJs is invoked after the page URL finishes loading. onPageShowJs is invoked on
     * every onResume.
     */
    private JsCallback initParamsJs = JsCallback.create("android").setFunctionName("initParams");
    private JsCallback onPageShowJs = JsCallback.create("android").setFunctionName("onPageShow");
    private BaseNativeInterface nativeInterface;
    /**
     * Starts true and is reset to true by reloadPage. onReceivedError and LoadTimeoutTask set it
     * false.
     */
    private boolean pageLoadSucceeded = true;
    private boolean isLocalPage = false;
    /**
     * Set true when the native interface reports onLoadingStarted. While it is true,
     * onPageFinished does not call showContent.
     */
    private boolean loadingFinished = false;
    /**
     * Progress is tracked only for navigations that went through shouldOverrideUrlLoading.
     * progressCompleted makes sure the progress bar is hidden only once per navigation.
     */
    private boolean progressCompleted = false;
    private boolean trackProgress = false;
    /**
     * Set by startPage and answered by invokePageCallback when the child page returns.
     */
    private JsCallback pageResultCallback;
    /**
     * Holds the latest callback from setEnablePullToRefresh. The refresh listener reads this field
     * when a refresh fires.
     */
    private JsCallback pullRefreshCallback;
    /**
     * File Uri of the temporary photo handed to the camera as EXTRA_OUTPUT. onActivityResult reads
     * it when the camera returns no data Intent.
     */
    private Uri cameraImageUri;
    /**
     * Used as the intent type in the ACTION_GET_CONTENT branch of openFileChooser.
     */
    protected String acceptType = "*/*";
    /**
     * overrideUrlHandler is consulted first for every URL. urlHandler is consulted only for URLs
     * that are neither network nor local; initWebView sets it to a NativeUrlHandler.
     */
    protected UrlHandler urlHandler;
    protected UrlHandler overrideUrlHandler;
    private LoadingDialog loadingDialog;
    /**
     * Non-null while the no-network dialog is showing. It stops a second dialog from stacking, and
     * the dialog's dismiss listener clears it.
     */
    private AlertDialog networkDialog;
    /**
     * Created lazily by addVCodeListener and reused until onDestroy.
     */
    VCodeDialog vCodeDialog;
    private SimpleJsAdBridge adBridge;

    /**
     * At most one pending callback of each kind. openFileChooser answers an earlier one with null
     * before replacing it. onActivityResult answers the current one and then clears it.
     */
    protected ValueCallback<Uri> fileUploadCallback;
    protected ValueCallback<Uri[]> fileUploadsCallback;

    /**
     * Drawable built by setTitleBarBackground. onScrollChanged changes its alpha while the page
     * scrolls.
     */
    private Drawable titleBarBackground;
    private boolean nestedScrollEnabled = false;
    /**
     * Title bar opacity, from 0 to 1. It starts at 0 when nested scroll is on, so the bar is
     * transparent until the page scrolls.
     */
    private float titleBarAlpha = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFragment comes from BaseFragment and runs before the activity field is read.
        initFragment();
        activity = (HybridBaseActivity) getActivity();
        // Registers for back and home presses. onDestroy removes the listener.
        activity.addPressListener(this);
        //设置初始化为未发送状态
        pageDataSent = false;
        // Runs after activity is assigned, because an empty url makes it call activity.finish().
        loadArguments();
    }

    protected void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            webViewLayerType = bundle.getInt("webViewLayerType", View.LAYER_TYPE_HARDWARE);
            nestedScrollEnabled = bundle.getBoolean("enable_nested_scroll", false);

            String url = bundle.getString("url");

            if (!TextUtils.isEmpty(url)) {
                pageUrl = url;
                if (!UrlUtils.isNetworkUrl(url) && !UrlUtils.isLocalUrl(url)) {
                    if (!url.startsWith("/")) {
                        url = "/" + url;
                    }
                    pageUrl = "file://" + getLocalBasePath() + url;
                    isLocalPage = true;
                } else if (UrlUtils.isLocalUrl(url)) {
                    isLocalPage = true;
                }

            } else {
                // A missing or empty url finishes the host activity, and pageUrl stays null.
                activity.finish();
            }

            pageData = bundle.getString("data");
        }

        // With nested scroll the title bar starts fully transparent. setTitleBarBackground applies
        // this alpha to the drawable it creates.
        if (nestedScrollEnabled) {
            titleBarAlpha = 0f;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The native interface must exist before initWebView, because initWebView registers its
        // JavaScript bridge on the web view.
        if (nativeInterface == null) {
            initNativeInterface();
        }
        initWebView();

        if(hybridView!=null) {
            // The ad bridge is tied to this fragment's WebView and is released in onDestroy.
            adBridge = new SimpleJsAdBridge(context, hybridView.getWebView());
        }
        return hybridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's onPageShow function on every resume, including the first.
        onPageShowJs.invoke(hybridView.getWebView());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the "page_name" value of the display JSON. It returns "" when display is empty, is
     * not valid JSON, or lacks the key, because optString gives "" for a missing key.
     */
    private String parsePageName(String display) {//解析pageName
        if (!TextUtils.isEmpty(display)) {
            try {
                JSONObject jsonObject = new JSONObject(display);
                return jsonObject.optString("page_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns the "show_title" value of the display JSON. It falls back to true for empty or
     * unparseable input and for a missing key.
     */
    private boolean parseShowTitle(String display) {
        if (!TextUtils.isEmpty(display)) {
            try {
                JSONObject jsonObject = new JSONObject(display);
                return jsonObject.optBoolean("show_title", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Context used to build the HybridView. Subclasses can override it to supply a different
     * context.
     */
    protected Context getHostContext() {
        return context;
    }

    /**
     * @message 加载 HybridView
     */
    protected void initWebView() {
        // Builds a fresh HybridView on every call and wires its click listeners, scroll callback,
        // JavaScript bridge and the two web clients.
        hybridView = new HybridView(getHostContext());
        hybridView.setNoNetworkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the network is back, the subclass decides what to do in onNetworkAvailable.
                // Otherwise the system settings screen opens in a new task.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    onNetworkAvailable();
                } else {
                    Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingIntent);
                }
            }
        });

        hybridView.setNetworkErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error view's contents before reloadPage schedules a new load.
                hybridView.getWebView().clearView();
                reloadPage();
            }
        });
        // The scroll callback is registered only for nested scroll, which is the only mode in
        // which onScrollChanged fades the title bar.
        if (nestedScrollEnabled) {
            hybridView.getWebView().setOnScrollChangedCallback(this);
        }
        // Exposes the bridge to page scripts as "androidJs". onDestroyView removes it by the same
        // name.
        hybridView.getWebView().addJavascriptInterface(nativeInterface.getJsToAndroidBridge(), "androidJs");
        hybridView.getWebView().setVerticalScrollBarEnabled(true);
        hybridView.getWebView().setWebViewClient(new WebViewClient() {

            // The order matters. overrideUrlHandler may claim any URL first. Network and local
            // URLs then load inside the WebView with progress tracking. Any other scheme goes to
            // urlHandler, and only if neither handler takes it does the default behaviour apply.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (overrideUrlHandler != null && overrideUrlHandler.handleUrl(url)) {
                    return true;
                }
                if (UrlUtils.isNetworkUrl(url) || UrlUtils.isLocalUrl(url)) {
                    // The default WebViewClient returns false here, which lets the WebView load
                    // the URL itself. Only in that case is progress tracking armed.
                    boolean result = super.shouldOverrideUrlLoading(webView, url);
                    if (!result) {
                        // The progress reset is posted to the handler. The flags below are set
                        // immediately, so onProgressChanged starts tracking this navigation from
                        // its first update.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (hybridView != null) {
                                    hybridView.setProgress(0);
                                    hybridView.showProgress();
                                }
                            }
                        });
                        progressCompleted = false;
                        trackProgress = true;

                        // Arms the 60-second timeout, or restarts it if one is already pending.
                        scheduleLoadTimeout();
                    }
                    return result;
                } else {
                    // Non-web schemes such as app links go to NativeUrlHandler. Returning true
                    // stops the WebView from loading them.
                    if (urlHandler != null && urlHandler.handleUrl(url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the content for a successful load unless the native interface has reported
                // onLoadingStarted. A failed load shows the network error view after 100 ms.
                super.onPageFinished(view, url);

                if (hybridView == null) {
                    return;
                }

                if (pageLoadSucceeded) {
                    if (!loadingFinished) {
                        hybridView.showContent();
                    }
                } else {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hybridView.showNetworkError();
                        }
                    }, 100);
                }

                // initParams is sent only when the finished URL equals pageUrl exactly, so pages
                // reached by redirect or link get nothing. The parameters are added once, and each
                // later finish of pageUrl, such as a reload, sends them again.
                if (!TextUtils.isEmpty(pageData) && url.equals(pageUrl)) {
                    if (!pageDataSent) {
                        initParamsJs.clearParams().addJsonParam(pageData);
                        pageDataSent = true;
                    }
                    initParamsJs.invoke(hybridView.getWebView());
                }
            }

            // Marks the load as failed and stops it. The following onPageFinished then shows the
            // network error view.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.w(TAG, "on receiver error. code:" + errorCode + "/failing url:" + failingUrl);
                pageLoadSucceeded = false;
                if (hybridView != null && hybridView.getWebView() != null) {
                    hybridView.getWebView().stopLoading();
                }
            }

            // Inside this method the parameter named handler hides the fragment's handler field.
            // The method logs the failing URL and stops the load.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w(TAG, "on receiver ssl error.failing url:" + (error != null ? error.getUrl() : pageUrl));
                Log.w(TAG, "on receiver ssl mPageUrl:" + pageUrl);
                if (hybridView != null && hybridView.getWebView() != null) {
                    hybridView.getWebView().stopLoading();
                }
            }
        });

        hybridView.getWebView().setWebChromeClient(new WebChromeClient() {

            // On API 21 and above, the request is passed on with a null single-file callback.
            // Returning true tells the WebView that filePathCallback will be answered later, in
            // onActivityResult or by the next chooser call.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean multiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                    boolean supportCamera = fileChooserParams.isCaptureEnabled();
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    HybridBaseFragment.this.openFileChooser(null, filePathCallback, multiple, supportCamera, acceptTypes);
                    return true;
                }
                return false;
            }

            // Only tracked navigations are handled. For example, progress 5 updates the bar and
            // leaves the timeout in place. Progress 30 cancels the timeout and updates the bar.
            // The first value of 95 or more hides the bar and cancels the timeout, and later
            // values such as 100 do nothing.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (!trackProgress) {
                    return;
                }

                if (newProgress >= 95) {
                    if (!progressCompleted) {
                        progressCompleted = true;
                        handler.sendEmptyMessage(WHAT_HIDE_PROGRESS_AFTER_TIMEOUT);

                        if (timeoutRunnable != null) {
                            handler.removeCallbacks(timeoutRunnable);
                            timeoutRunnable = null;
                        }
                    }
                } else {
                    if (newProgress > 10 && timeoutRunnable != null) {
                        handler.removeCallbacks(timeoutRunnable);
                        timeoutRunnable = null;
                    }

                    // The Integer is boxed into msg.obj here and unboxed again in handleMessage.
                    Message.obtain(handler, WHAT_UPDATE_PROGRESS, newProgress).sendToTarget();
                }
            }
        });

        // Replaced on every initWebView, so it always targets the current WebView.
        urlHandler = new NativeUrlHandler(getActivity(), hybridView.getWebView());
    }


    @SuppressLint("NewApi")
    protected void openFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback,
                                   boolean multiple, boolean supportCamera, String... acceptTypes) {
        // A request that is still pending gets null first, so the page's earlier chooser call is
        // not left waiting forever.
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
        }
        fileUploadCallback = uploadMsg;
        if (fileUploadsCallback != null) {
            fileUploadsCallback.onReceiveValue(null);
        }
        fileUploadsCallback = filePathCallback;

        if (acceptTypes != null && acceptTypes.length == 1) {
            String acceptType = acceptTypes[0];
            if (acceptType.startsWith("image")) {
                if (supportCamera) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                    intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            File file = new File(ImageFileUtils.IMAGE_DIR);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The temporary photo goes into ImageFileUtils.IMAGE_DIR, which is
                            // created first if it does not exist. An IOException leaves photoFile
                            // null, and then the camera is not started.
                            photoFile = File.createTempFile(ImageFileUtils.createFilePrefix(), ".jpg", file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (photoFile != null) {
                            // Saved because a camera that writes to EXTRA_OUTPUT usually returns
                            // no data Intent. onActivityResult then reads the photo from this Uri.
                            cameraImageUri = Uri.fromFile(photoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            startActivitySafely(intent, REQUEST_CODE_FILE_CHANGE);
                        }
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // EXTRA_ALLOW_MULTIPLE exists from API 18, so on older versions multiple
                    // selection is always false.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple && Build.VERSION.SDK_INT >= 18);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivitySafely(intent, REQUEST_CODE_FILE_CHANGE);
                    }
                }
            } else {
                // Only one of the two callbacks is answered here. The shared chooser path from
                // onShowFileChooser sets only fileUploadsCallback.
                Log.w(TAG, "Please contact developers to support other files.");  //处理其它格式文件
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                    fileUploadCallback = null;
                } else if (fileUploadsCallback != null) {
                    fileUploadsCallback.onReceiveValue(null);
                    fileUploadsCallback = null;
                }
            }
        } else {
            // The chooser is wrapped in Intent.createChooser, so the user picks the app that will
            // supply the file.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple && Build.VERSION.SDK_INT >= 18);
            intent.setType(acceptType);
            startActivitySafely(Intent.createChooser(intent, "Choose a file"), REQUEST_CODE_FILE_CHANGE);
        }
    }

    /**
     * Starts the activity only while the fragment is attached. Any exception from the launch is
     * swallowed.
     */
    public void startActivitySafely(Intent intent, int requestCode) {
        try {
            if(isAdded()) {
                startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the JavaScript bridge before destroying the HybridView, so the page cannot
        // reach the native interface during teardown.
        if (hybridView != null) {
            if(hybridView.getWebView()!=null){
                hybridView.getWebView().removeJavascriptInterface("androidJs");
            }
            hybridView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Teardown order: close dialogs, reset and drop the native interface, unregister the press
        // listener, clear the cache, and then release the ad bridge.
        dismissLoadingDialog();
        if (vCodeDialog != null) {
            vCodeDialog.dismiss();
            vCodeDialog = null;
        }

        if (nativeInterface != null) {
            nativeInterface.reset();
            nativeInterface = null;
        }
        if (activity != null) {
            activity.removePressListener(this);
        }
        CacheCleaner.clearCache(getContext());
        // Passing null removes every pending message and runnable, including the load timeout and
        // the delayed error or reload runnables.
        handler.removeCallbacksAndMessages(null);
        if (adBridge != null) {
            adBridge.release();
        }
        super.onDestroy();
    }


    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_UPDATE_PROGRESS:
                int newProgress = (Integer) msg.obj;
                if (hybridView != null) {
                    hybridView.setProgress(newProgress);
                }
                break;

            case WHAT_HIDE_PROGRESS_AFTER_TIMEOUT:
                if (hybridView != null) {
                    hybridView.hideProgress();
                }
                break;

            case WHAT_ON_VCODE_INPUT:
                // The code comes from VCodeDialog's listener and is forwarded to the page only
                // when it is not empty.
                String code = msg.obj.toString();
                if (!TextUtils.isEmpty(code)) {
                    nativeInterface.handleVCodeInput(hybridView.getWebView(), code);
                }
                break;

            default:
                // ignore.
        }
    }

    /**
     * Does nothing if the interface already exists. Otherwise it obtains the interface from
     * createNativeInterface and installs one handler per feature, each calling back into this
     * fragment.
     */
    protected void initNativeInterface() {
        if (nativeInterface != null) {
            return;
        }
        Log.v(TAG, "initNativeInterface");
        nativeInterface = createNativeInterface();
        nativeInterface.setIntentHandler(new BaseNativeInterface.IntentHandler() {

            // Opens the given string as an ACTION_VIEW Uri. Failures, such as no app to handle it,
            // are printed and ignored.
            @Override
            public void startActivityWithAction(String action) {
                try {
                    activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(action))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Page navigation requests from the page map onto startPage, openPageList,
        // handleActivityEvent and the activity's finishModule.
        nativeInterface.setPageHandler(new BaseNativeInterface.PageHandler() {
            @Override
            public void startPage2(String url, int mode, String data, String display, JsCallback resultCallback) {
                startPage(url, mode, data, display, resultCallback);
            }

            @Override
            public void startMultiPage(String data, String display) {
                openPageList(data, display);
            }

            @Override
            public void finishPage(String state, String display) {
                handleActivityEvent(state, display);
            }

            @Override
            public void finishModule(boolean animated, String data) {
                activity.finishModule(animated, data);
            }

            // An empty function name is ignored, so any earlier registration stays in effect.
            @Override
            public void addBackPressedListener(String functionName) {
                if (!TextUtils.isEmpty(functionName)) {
                    backCallback = JsCallback.create("").setFunctionName(functionName);
                }
            }

            @Override
            public void addHomePressedListener(String functionName) {
                if (!TextUtils.isEmpty(functionName)) {
                    closeCallback = JsCallback.create("").setFunctionName(functionName);
                }
            }

            @Override
            public void showPageInfo() {
                cancelLoading();
            }
        });

        nativeInterface.setSystemBarHandler(new BaseNativeInterface.SystemBarHandler() {

            @Override
            public void addMenuItem(String itemId, String type, String iconName, String param, boolean immersionMenuEnabled, JsCallback callback) {
            }

            @Override
            public void updateMenuItem(String itemId, String iconName, String param, String itemTitle, boolean immersionMenuEnabled) {
            }

            @Override
            public void removeAllMenuItem() {
            }

            @Override
            public void setTitle(String title) {
                // Sets the host activity's title when the fragment is attached.
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }

            @Override
            public void getMargin(JsCallback callback) {

            }
        });

        // All three messages, including errors and alerts, appear as long toasts on the host
        // activity.
        nativeInterface.setToastHandler(new BaseNativeInterface.ToastHandler() {
            @Override
            public void toast(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void toastError(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void alert(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });

        // dialogBuilder comes from the base class and is shared. reset() runs before each use so
        // that buttons and listeners from an earlier dialog do not carry over.
        nativeInterface.setDialogHandler(new BaseNativeInterface.DialogHandler() {
            @Override
            public void showMessage(String message) {
                dialogBuilder.reset();
                dialogBuilder.setMessage(message).show();
            }

            @Override
            public void showDialog(String title, String text, String positive, String negative,
                                    final JsCallback positiveCallback, final JsCallback negativeCallback,
                                    final JsCallback dismissCallback) {
                dialogBuilder.reset();
                dialogBuilder.setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(positive, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Button callbacks are posted to the handler and run only if the
                            // WebView still exists at that point.
                            if (positiveCallback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hybridView.getWebView() != null) {
                                            positiveCallback.invoke(hybridView.getWebView());
                                        }
                                    }
                                });
                            }
                        }
                    });
                // The negative button is added only when it has text.
                if (!TextUtils.isEmpty(negative)) {
                    dialogBuilder.setNegativeButton(negative, new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (negativeCallback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hybridView.getWebView() != null) {
                                            negativeCallback.invoke(hybridView.getWebView());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // The dismiss callback runs after any button callback, because dismissal follows a
                // button press.
                if (dismissCallback != null) {
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (hybridView.getWebView() != null) {
                                        dismissCallback.invoke(hybridView.getWebView());
                                    }
                                }
                            });
                        }
                    });
                }

                dialogBuilder.show();
            }
        });
        nativeInterface.setLoadingHandler(new BaseNativeInterface.LoadingHandler() {
            @Override
            public void startLoadingWithCallback(String message, JsCallback callback) {
            }

            @Override
            public void startLoading(String message) {
            }

            @Override
            public void stopLoading() {
            }

            @Override
            public void setLoadingMessage(String message) {
            }
        });
        // Invalid options are ignored. The dialog is reused, its input listener is replaced on
        // each call, and the input reaches the page through a WHAT_ON_VCODE_INPUT message.
        nativeInterface.setVCodeHandler(new BaseNativeInterface.VCodeHandler() {
            @Override
            public void addVCodeListener(JSONObject options) {
                final VCodeParams params = new VCodeParams(options);
                if (!params.isValid()) {
                    return;
                }
                if (vCodeDialog == null) {
                    vCodeDialog = new VCodeDialog(getContext());
                }
                vCodeDialog.setOnCodeInputListener(new VCodeDialog.OnCodeInputListener() {
                    @Override
                    public void onCodeInput(String code) {
                        Message msg = handler.obtainMessage(WHAT_ON_VCODE_INPUT, 0, 0, code);
                        msg.sendToTarget();
                    }
                });
                vCodeDialog.show(params);
            }

            @Override
            public void removeVCodeListener() {
                // Dismisses the dialog but keeps the instance for the next addVCodeListener.
                if (vCodeDialog != null) {
                    vCodeDialog.dismiss();
                }
            }
        });
        nativeInterface.setNetworkHandler(new BaseNativeInterface.NetworkHandler() {

            @Override
            public void settingNetwork() {
                Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                // Opens the system settings through the fragment's context.
                context.startActivity(settingIntent);
            }

            @Override
            public void showNetworkError() {
                if (hybridView != null) {
                    hybridView.showNetworkError();
                }
            }

            @Override
            public void showNoNetwork() {
                if (hybridView != null) {
                    hybridView.showNoNetwork();
                }
            }

            @Override
            public void showNoNetworkDialog() {
                // Returns early while a dialog is already showing. The dismiss listener clears
                // networkDialog, which allows the next one.
                if (networkDialog != null && networkDialog.isShowing()) {
                    return;
                }
                dialogBuilder.reset();
                dialogBuilder.setMessage(activity.getString(ResourceIds.StringResources.hybrid_no_network_to_setting))
                    .setPositiveButton(activity.getString(ResourceIds.StringResources.hybrid_setting_network),
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent settingIntent = new Intent(Settings.ACTION_SETTINGS);
                                activity.startActivity(settingIntent);
                            }
                        })
                    .setCancelButton(new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            networkDialog = null;
                        }
                    });
                networkDialog = dialogBuilder.show();
            }

            @Override
            public void isNetworkAvailable(JsCallback callback) {
                // The result reaches the page as the string "true" or "false", not as a boolean
                // parameter.
                boolean result = NetworkUtils.isNetworkAvailable(context);
                callback.clearParams().addStringParam(String.valueOf(result)).invoke(hybridView.getWebView());
            }
        });

        nativeInterface.setPullToRefreshHandler(new BaseNativeInterface.PullToRefreshHandler() {
            @Override
            public void setEnablePullToRefresh(boolean enable, JsCallback callback) {
                // Stored in a field so that the refresh listener always calls the most recently
                // registered callback.
                pullRefreshCallback = callback;
                hybridView.setPullToRefreshEnabled(enable, new com.meizu.ptrpullrefreshlayout.listener.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (hybridView != null && hybridView.getWebView() != null) {
                            if (pullRefreshCallback != null) {
                                pullRefreshCallback.invoke(hybridView.getWebView());
                            }
                        }
                    }
                });
            }

            @Override
            public void stopPullToRefresh() {
                hybridView.stopPullToRefresh();
            }
        });

        // onLoadingStarted sets loadingFinished, which stops onPageFinished from calling
        // showContent.
        nativeInterface.registerLoadingListener(new BaseNativeInterface.LoadingListener() {
            @Override
            public void onLoadingStarted() {
                loadingFinished = true;
            }

            @Override
            public void onLoadingStopped() {
            }
        });

        nativeInterface.setAppInfoHandler(new BaseNativeInterface.AppInfoHandler() {
            @Override
            public String getAppInfoSync(String pkgName) {
                // Returns the JSON from getAppInfo directly, for a synchronous bridge call.
                return getAppInfo(pkgName);
            }

            @Override
            public void getAppInfo2(String pkgName, JsCallback callback) {
                // The asynchronous form sends the same JSON as a parameter, and only while the
                // WebView exists.
                if (callback != null && hybridView != null && hybridView.getWebView() != null) {
                    String result = getAppInfo(pkgName);
                    callback.addJsonParam(result).invoke(hybridView.getWebView());
                }
            }
        });
        nativeInterface.setLoadingDialogHandler(new BaseNativeInterface.LoadingDialogHandler() {
            @Override
            public void showLoadingDialog2(String text) {
                // Loading dialog requests from the page map onto the fragment's private show and
                // dismiss methods.
                showLoadingDialog(text);
            }

            @Override
            public void hideLoadingDialog() {
                dismissLoadingDialog();
            }
        });

        nativeInterface.setThemeHandler(new BaseNativeInterface.ThemeHandler() {
            @Override
            public void setToolbarBackgroundColor(int color) {
                setTitleBarBackground(color);
            }

            @Override
            public void setDarkStatusBarIcon(boolean darkMode) {
                if (activity != null) {
                    // Changes the status bar icon colour through ToolbarUtils, only while the
                    // activity is set.
                    ToolbarUtils.setDarkStatusBarIcon(activity, darkMode);
                }
            }

            @Override
            public void setTitleColor(int color) {
                setThemeColor(color);
            }

            @Override
            public void checkNavigationBar(JsCallback callback) {
                if (callback != null && hybridView != null && hybridView.getWebView() != null) {
                    // Reports whether the device has a navigation bar as a boolean parameter.
                    boolean haveNavigationbar = NavigationBarUtils.isHaveNavigationBar(context);
                    callback.clearParams().addBooleanParam(haveNavigationbar).invoke(hybridView.getWebView());
                }
            }

            @Override
            public void setNavigationBar(int color, boolean darkMode) {
                setNavigationBarColor(color, darkMode);
            }
        });
        nativeInterface.setCommonInfoHandler(new BaseNativeInterface.CommonInfoHandler() {
            @Override
            public String getPhoneNumber() {
                // Phone number and common info come from CommonInfoUtils using the fragment's
                // context.
                return CommonInfoUtils.getPhoneNumber(context);
            }

            @Override
            public String getCommonInfo(String infoType) {
                return CommonInfoUtils.getCommonInfo(context, infoType);
            }
        });
    }

    /**
     * Switches the back indicator to the light drawable, then tints the toolbar title and
     * navigation icon with the colour. It returns false only when no activity is set.
     */
    private boolean setThemeColor(int color) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(com.meizu.common.R.drawable.mz_titlebar_ic_back_light);
            }
            ToolbarUtils.setToolbarTitleColor(activity, color);
            ToolbarUtils.setToolbarNavigationIconColor(activity, color);
            return true;
        }
        return false;
    }

    /**
     * Builds and stores a colour drawable, applies the current title bar alpha, and sets it on the
     * action bar. For example, an alpha of 0.5 gives (int) 127.5 = 127. It returns true only when
     * both the action bar and the drawable exist.
     */
    private boolean setTitleBarBackground(int color) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            titleBarBackground = ToolbarUtils.createColorDrawable(activity, color);
            if (actionBar != null) {
                if(titleBarBackground != null){
                    titleBarBackground.setAlpha((int) (255 * titleBarAlpha));
                    actionBar.setBackgroundDrawable(titleBarBackground);
                    return true;
                }
            }
        }
        return false;
    }

    private void setNavigationBarColor(int color, boolean darkMode) {
        if (activity != null) {
            // Colours the navigation bar only on devices that have one.
            if (NavigationBarUtils.isHaveNavigationBar(getActivity())) {
                NavigationBarUtils.setNavigationBarColor(activity.getWindow(), color);
                NavigationBarUtils.setDarkIconColor(activity.getWindow(), darkMode, true);
            }
        }
    }

    /**
     * Factory hook. Subclasses override it to supply an extended interface before the handlers are
     * installed.
     */
    protected BaseNativeInterface createNativeInterface() {
        return new BaseNativeInterface();
    }

    /**
     * A local page always reloads. A network page reloads only when a connection exists, and
     * otherwise shows the no-network view. The reload runs after 100 ms and resets the load flags.
     * trackProgress is cleared, so onProgressChanged ignores this load and the loading view is
     * shown instead of the progress bar.
     */
    public void reloadPage() {
        if (hybridView == null) {
            return;
        }
        if (isLocalPage || NetworkUtils.isNetworkAvailable(context)) {
            hybridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageLoadSucceeded = true;
                    loadingFinished = false;
                    trackProgress = false;
                    hybridView.getWebView().loadUrl(pageUrl);
                    hybridView.showLoading();
                }
            }, 100);
        } else {
            hybridView.showNoNetwork();
        }
    }

    /**
     * An empty result is sent as an empty string parameter, and anything else as a JSON parameter.
     * If JsCallback throws IllegalArgumentException, it is logged. The callback is kept for later
     * results.
     */
    protected void invokePageCallback(String retData) {
        if (pageResultCallback != null) {
            try {
                if (TextUtils.isEmpty(retData)) {
                    pageResultCallback.clearParams().addStringParam("").invoke(hybridView.getWebView());
                } else {
                    pageResultCallback.clearParams().addJsonParam(retData).invoke(hybridView.getWebView());
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "page callback invoke error!!!  causes:" + e.getMessage());
            }
        }
    }

    /**
     * The pageData parameter hides the field with the same name. The data is wrapped under "data":
     * for example, {"a":1} becomes {"data":{"a":1}}, while empty or invalid JSON gives {}. Mode 0
     * replaces the page inside this activity. Any other mode starts getPageActivityClass() for a
     * result.
     */
    public void startPage(String url, int mode, String pageData, String display, JsCallback resultCallback) {
        if (isDetached()) {
            Log.w(TAG, "Has been detached from the UI, cancel.");
            return;
        }

        pageResultCallback = resultCallback;

        JSONObject dataJson = new JSONObject();
        if (!TextUtils.isEmpty(pageData)) {
            try {
                dataJson.put("data", new JSONObject(pageData));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "startPage data cant parse to json Object!!!" + pageData);
            }
        }

        if (mode == 0) {
            activity.replacePage(20, HybridBaseFragment.this, url
                , dataJson.toString(), display);
        } else {
            Intent intent = new Intent(activity, getPageActivityClass());
            intent.putExtra("url", url);
            intent.putExtra("data", dataJson.toString());
            intent.putExtra("display", display);
            // page_name is added only when display yields a non-empty name. show_title is always
            // added, defaulting to true.
            String pageName = parsePageName(display);
            if (!TextUtils.isEmpty(pageName)) {
                intent.putExtra("page_name", pageName);
            }
            intent.putExtra("show_title", parseShowTitle(display));
            startActivitySafely(intent, REQUEST_CODE_START_PAGE);
        }
    }

    /**
     * Does nothing unless a subclass supplies a list activity class and data is non-empty. A parse
     * failure or an empty list also cancels the launch.
     */
    public void openPageList(String data, String display) {
        if (isDetached()) {
            Log.w(TAG, "Has been detached from the UI, cancel.");
            return;
        }

        Class<?> listActivityClass = getListActivityClass();
        if (listActivityClass != null && !TextUtils.isEmpty(data)) {
            ArrayList<PageData> dataList = parsePagesData(data);
            if (dataList == null || dataList.size() == 0) {
                return;
            }

            Intent intent = new Intent(activity, listActivityClass);
            intent.putParcelableArrayListExtra("pages_data", dataList);
            intent.putExtra("display", display);

            startActivitySafely(intent, REQUEST_CODE_START_PAGE);
        }
    }

    /**
     * Parses a JSON array into PageData items. For example,
     * [{"url":"a.html","title":"A","default_page":true}] gives one item with page_name "" and
     * default true. Any JSON error, including an element that is not an object, returns null.
     */
    private ArrayList<PageData> parsePagesData(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            ArrayList<PageData> result = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemData = jsonArray.getJSONObject(i);
                PageData pageData = new PageData(itemData.optString("url"), itemData.optString("title"),
                    itemData.optString("page_name"), itemData.optBoolean("default_page"));
                result.add(pageData);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void handleActivityEvent(String state, String display) {
        // Passes this fragment, the state and the display JSON to the activity, which decides how
        // to finish the page.
        activity.finishPage(this, state, display);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For file results, a single-file callback takes priority over the multi-file one. A data
        // Intent means a gallery or picker result. A missing Intent means the camera wrote to
        // cameraImageUri. Images are copied with saveImage under a new .jpg name, and the original
        // Uri is used when the copy returns null. A result that is not RESULT_OK answers null.
        switch (requestCode) {
            case REQUEST_CODE_FILE_CHANGE:
                if (resultCode == Activity.RESULT_OK) {
                    if (fileUploadCallback != null) {
                        if (data != null) {
                            String imageFilePath = ImageFileUtils.getPath(getContext(), data.getData());
                            String imageFileName = ImageFileUtils.createFileName(getContext()) + ".jpg";
                            Uri newUri = ImageFileUtils.saveImage(getContext(), imageFilePath, imageFileName);
                            fileUploadCallback.onReceiveValue(newUri != null ? newUri : data.getData());
                        } else {
                            if (cameraImageUri != null) {
                                String imageFilePath = cameraImageUri.getPath();
                                String imageFileName = ImageFileUtils.createFileName(getContext()) + ".jpg";
                                Uri newUri = ImageFileUtils.saveImage(getContext(), imageFilePath, imageFileName);
                                fileUploadCallback.onReceiveValue(newUri != null ? newUri : cameraImageUri);
                            } else {
                                fileUploadCallback.onReceiveValue(null);
                            }
                        }
                        fileUploadCallback = null;
                    } else if (fileUploadsCallback != null) {
                        if (data != null) {
                            // ImageFileUtils.getUris builds the Uri array from the returned
                            // Intent, which may hold several selections.
                            fileUploadsCallback.onReceiveValue(ImageFileUtils.getUris(getContext(), data));
                        } else {
                            if (cameraImageUri != null) {
                                String imageFilePath = cameraImageUri.getPath();
                                String imageFileName = ImageFileUtils.createFileName(getContext()) + ".jpg";
                                Uri newUri = ImageFileUtils.saveImage(getContext(), imageFilePath, imageFileName);
                                Uri uri = newUri != null ? newUri : cameraImageUri;
                                fileUploadsCallback.onReceiveValue(new Uri[] {
                                    uri
                                });
                            } else {
                                fileUploadsCallback.onReceiveValue(null);
                            }
                        }
                        fileUploadsCallback = null;
                    }
                } else {
                    if (fileUploadCallback != null) {
                        fileUploadCallback.onReceiveValue(null);
                        fileUploadCallback = null;
                    } else if (fileUploadsCallback != null) {
                        fileUploadsCallback.onReceiveValue(null);
                        fileUploadsCallback = null;
                    }
                }
                break;

            case REQUEST_CODE_START_PAGE:  // 启动页面，成功跳转才可回调
                // RESULT_OK passes the "result_data" extra on to the page. FILE_SUCCESS_RESULT
                // closes every page. Any other code, such as a cancel, sends an empty result.
                if (resultCode == Activity.RESULT_OK) {    // 正常操作关闭
                    String retData = data.getStringExtra("result_data");
                    invokePageCallback(retData);
                } else if (resultCode == FILE_SUCCESS_RESULT) {
                    activity.finishAllPages();
                } else {    // 无数据关闭
                    invokePageCallback("");
                }
                break;

            default:

                // ignore
        }
    }

    /**
     * Consumes the press only when the page registered a back function and has finished loading.
     * Otherwise it returns false and the activity handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (backCallback != null && hybridView.isPageLoaded()) {
            backCallback.invoke(hybridView.getWebView());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onHomePressed() {
        // Same rule as onBackPressed, using the function registered for the home button.
        if (closeCallback != null && hybridView.isPageLoaded()) {
            closeCallback.invoke(hybridView.getWebView());
            return true;
        }
        return false;
    }

    /**
     * Falls back to this app's package when the name is empty. For example, it returns
     * {"version_name":"1.2","version_code":"12"}, with the code as a string. An unknown package
     * gives {}.
     */
    private String getAppInfo(String packageName) {
        JSONObject object = new JSONObject();
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        if (!TextUtils.isEmpty(packageName)) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    try {
                        object.put("version_name", packageInfo.versionName);
                        object.put("version_code", String.valueOf(packageInfo.versionCode));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Get app info: package not found:" + packageName);
            }
        }
        return object.toString();
    }

    /**
     * 显示加载弹窗
     */
    private void showLoadingDialog(String message) {
        // Dismisses any earlier dialog first, so at most one is showing. The new dialog cannot be
        // cancelled by the user.
        dismissLoadingDialog();
        if (getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
            if (!TextUtils.isEmpty(message)) {
                loadingDialog.setMessage(message);
            }
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载弹窗
     */
    private void dismissLoadingDialog() {
        // Always drops the reference, even when the dialog was not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * The activity class that startPage launches for modes other than 0.
     */
    protected abstract Class<?> getPageActivityClass();

    /**
     * The default null makes openPageList do nothing.
     */
    protected Class<?> getListActivityClass() {
        return null;
    }

    /**
     * Called when the user taps the no-network view and a connection is now available.
     */
    protected abstract void onNetworkAvailable();

    protected abstract String getLocalBasePath();

    private void cancelLoading() {
    }

    @Override
    public void onScrollChanged(int l, int t) {
        if (nestedScrollEnabled && titleBarBackground != null) {
            float tempAlpha = 1.0f * t / 200;
            if (tempAlpha > 1f) {
                tempAlpha = 1f;
            } else if (tempAlpha < 0f) {
                tempAlpha = 0f;
            }
            if (tempAlpha != titleBarAlpha) {
                titleBarAlpha = tempAlpha;
                titleBarBackground.setAlpha((int) (255 * titleBarAlpha));
            }
        }
    }

    /**
     * Keeps only one timeout posted. An existing task is removed and posted again, otherwise a new
     * one is created, so each tracked navigation restarts the full 60 seconds.
     */
    private void scheduleLoadTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        } else {
            timeoutRunnable = new LoadTimeoutTask();
        }
        handler.postDelayed(timeoutRunnable, TIMEOUT_LOADING);
    }
}
