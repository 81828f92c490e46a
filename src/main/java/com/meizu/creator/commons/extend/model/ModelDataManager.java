/*
 * Runs the network, account, image and cache requests that callers make, and returns each result
 * through a callback. Each public entry method packs a request-type index, its arguments and the
 * caller's ModelCallback into a ModelParams and passes it to the inherited call(), which reaches
 * callOnUiThread; there a switch on the index starts the work. Most branches hand the reply to a
 * Weex HTTP listener, an Authenticator callback, a new thread or the inherited execute(), and
 * every branch returns the result through a ResolveLeakCallback that delivers on the main thread.
 * One shared instance holds the context, the resources and a single Authenticator, and onDestroy
 * clears that shared state.
 */
package com.meizu.creator.commons.extend.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.meizu.account.auth.Authenticator;
import com.meizu.account.auth.TokenCallback;
import com.meizu.account.auth.UserInfoCallback;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.utils.BitmapUtil;
import com.meizu.creator.commons.utils.NetWorkUtils;
import com.meizu.creator.commons.utils.ProcessUtil;
import com.meizu.creator.commons.utils.cache.DiskCacheManager;
import com.meizu.creator.commons.utils.databox.DataBoxUtils;
import com.meizu.logging.LogUtil;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton request dispatcher. Success results arrive as ModelData with 0 as the second argument.
 * Failures arrive as onError with -10 (no network, unavailable HTTP adapter, or account failures)
 * or -20 (server, status or parsing failures).
 */
public class ModelDataManager extends ModelBaseManager {
    private static final String TAG = "ModelDataManager";
    /**
     * These indices are stored in ModelParams.type and matched by the switch in callOnUiThread, so
     * each value must stay distinct from the others.
     */
    private static final int INDEX_REQUEST_JSBUNDLE = 1;        // 请求jsbundle
    private static final int INDEX_GET_BITMAPURL = 2;           // 通过url 获取图片
    private static final int INDEX_GET_USERTOKEN = 3;           // 获取用户 token
    private static final int INDEX_GET_USERINFO = 4;            // 获取用户信息
    private static final int INDEX_INIT_SDK = 5;                // 初始化账户sdk

    private static final int INDEX_REQUEST_APP_URL = 6;         // 获取App信息（appId，包地址，sdkVersion），通过鱼凡
    private static final int INDEX_REQUEST_DOWNLOAD_MPK = 7;    // 下载mpk
    private static final int INDEX_GET_CACHE = 8;               // 获取缓存
    private static final int INDEX_GET_PARSEDATA = 9;    // 解析DataSource
    /**
     * Cast to Activity for token requests, so those requests need an Activity here; onDestroy sets
     * it to null.
     */
    private Context mContext;
    private static ModelDataManager sManager;
    /**
     * Created once in the constructor and shared by the token and user-info requests; each of
     * their callbacks releases it after replying.
     */
    private Authenticator mAuthenticator;
    /**
     * Taken from the application context and read by getResourceString to build error messages.
     */
    private Resources mResource;

    /**
     * Double-checked locking, so the instance is created at most once per lifetime; only the
     * context from the first call is kept, and later contexts are ignored until onDestroy clears
     * sManager.
     */
    public static ModelDataManager getInstance(Context context) {
        if (sManager == null) {
            synchronized (ModelDataManager.class) {
                if (sManager == null) {
                    sManager = new ModelDataManager(context);
                }
            }
        }

        return sManager;
    }

    /**
     * Public, so a caller can also build its own instance outside getInstance; the Authenticator
     * is created immediately with the "basic" argument.
     */
    public ModelDataManager(Context context) {
        super();
        mContext = context;
        mResource = mContext.getApplicationContext().getResources();
        mAuthenticator = new Authenticator(mContext, "basic");
    }

    @Override
    protected void callOnUiThread(final ModelParams params) {
        switch (params.type) {
            case INDEX_REQUEST_APP_URL: {//获取App信息（appId，包地址，sdkVersion）通过鱼雁平台

                final ResolveLeakCallback callback = new ResolveLeakCallback(params.mCallback);

                // With no network the caller gets -10 at once, and no request is built.
                if (NetWorkUtils.isNetworkConnected(mContext.getApplicationContext())) {
                    com.alibaba.fastjson.JSONObject headerObject = new com.alibaba.fastjson.JSONObject();
                    // The query header asks for ordering on ver_code and a maximum of one row,
                    // which is why only the first entry of the returned values array is used
                    // below.
                    headerObject.put("MZ-AppId", "YOUR_MZ_APP_ID");
                    headerObject.put("MZ-Sign", DataBoxUtils.getAppSign());
                    headerObject.put("MZ-Query-Order", "ver_code:-1");
                    headerObject.put("MZ-Query-MaxNum", 1);

                    com.alibaba.fastjson.JSONObject bodyObject = new com.alibaba.fastjson.JSONObject();
                    //where
                    com.alibaba.fastjson.JSONObject whereObject = new com.alibaba.fastjson.JSONObject();
                    // The where filter always matches pkg_name. If data2 is a non-empty version
                    // name, for example "1.2.0", the filter becomes {pkg_name, ver_name:"1.2.0"}
                    // and the state condition is removed; a null or empty data2 keeps {pkg_name,
                    // state:4}.
                    whereObject.put("pkg_name", (String) params.data);
                    whereObject.put("state", 4);
                    if (!TextUtils.isEmpty((String) params.data2)) {
                        whereObject.put("ver_name", (String) params.data2);
                        whereObject.remove("state");
                    }
                    bodyObject.put("where", whereObject);

                    // join
                    JSONArray joinArray = new JSONArray();
                    // Joins the apps schema on pkg_name on both sides and is sent under the body
                    // key "point".
                    com.alibaba.fastjson.JSONObject joinObject = new com.alibaba.fastjson.JSONObject();
                    joinObject.put("left", "pkg_name");
                    joinObject.put("schema", "apps"); //创建者schema和我的schema关联
                    joinObject.put("right", "pkg_name");
                    joinArray.add(joinObject);

                    bodyObject.put("point", joinArray);

                    final WXRequest request = new WXRequest();
                    // The header and body objects are serialized to JSON text and appended as the
                    // _headers and _bodies query parameters, so the whole query travels in the
                    // URL.
                    request.url = "https://api.databox.example/v1.1/api/schema/app_version?_headers=" + headerObject.toJSONString() + "&_bodies=" + bodyObject.toJSONString();

                    WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
                        @Override
                        public void onHttpStart() {

                        }

                        @Override
                        public void onHttpUploadProgress(int uploadProgress) {

                        }

                        @Override
                        public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

                        }

                        @Override
                        public void onHttpResponseProgress(int loadedLength) {

                        }

                        @Override
                        public void onHttpFinish(WXResponse response) {
                            // A null response returns without calling the callback, so the caller
                            // gets no reply for it.
                            if (response == null) {
                                return;
                            }
                            LogUtil.info(TAG, "statusCode " + response.statusCode + " url : " + request.url);
                            // The outer catch turns any runtime failure into -20. This includes
                            // malformed JSON, a missing code field, or a data object without a
                            // values array.
                            try {
                                if (response.originalData != null && TextUtils.equals("200", response.statusCode)) {
                                    try {
                                        String content = new String(response.originalData, "utf-8");
                                        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(content);
                                        // Only this exact code string counts as success; any other
                                        // code is passed back to the caller together with the
                                        // server's message text.
                                        if (jsonObject.getString("code").equals("000000")) {
                                            if (jsonObject.getJSONObject("data") !=
                                                    null) {
                                                LogUtil.info("app info: " + content);
                                                JSONArray dataArray = jsonObject.getJSONObject("data").getJSONArray("values");
                                                // An empty values array means no matching version
                                                // row, and it gets the same -20 message as a missing
                                                // data object.
                                                if (dataArray.size() > 0) {
                                                    com.alibaba.fastjson.JSONObject infoObject = dataArray.getJSONObject(0);
                                                    // The first row is delivered as a fastjson
                                                    // JSONObject, not as a string.
                                                    callback.onFinish(new ModelData(infoObject, 0));
                                                } else {
                                                    callback.onError(-20, "app data is null ,please update new version!(databox platform)");
                                                }
                                            } else {
                                                callback.onError(-20, "app data is null ,please update new version!(databox platform)");
                                            }
                                        } else {
                                            callback.onError(-20, "code:" + jsonObject.getString("code") + " , " + "message :" + jsonObject.getString("message"));
                                        }


                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        callback.onError(-20, getResourceString(R.string.model_request_error));
                                    }
                                } else if (TextUtils.equals("416", response.statusCode)) {
                                    callback.onError(-20, getResourceString(R.string.model_request_error));
                                } else {
                                    callback.onError(-20, getResourceString(R.string.model_request_error));
                                }
                            } catch (Exception e) {
                                callback.onError(-20, getResourceString(R.string.model_request_error));
                            }
                        }
                    });
                }else {
                    callback.onError(-10, getResourceString(R.string.model_request_error));
                }
                break;
            }
            case INDEX_REQUEST_JSBUNDLE: {//请求 js bundle
                final ResolveLeakCallback callback = new ResolveLeakCallback(params.mCallback);
                // Unlike the app-info branch, this branch checks connectivity with the stored
                // context itself, not its application context.
                if (NetWorkUtils.isNetworkConnected(mContext)) {
                    final WXRequest request = new WXRequest();
                    request.url = (String) params.data;

                    // If the Weex manager is missing, the caller gets -10 and the break leaves the
                    // switch before any request is sent.
                    if (WXSDKManager.getInstance() == null) {
                        callback.onError(-10, getResourceString(R.string.model_request_error));
                        break;
                    }
                    WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
                        @Override
                        public void onHttpStart() {

                        }

                        @Override
                        public void onHttpUploadProgress(int uploadProgress) {

                        }

                        @Override
                        public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

                        }

                        @Override
                        public void onHttpResponseProgress(int loadedLength) {

                        }

                        @Override
                        public void onHttpFinish(WXResponse response) {
                            // A null mContext means onDestroy has already run, so a late reply is
                            // dropped without calling the callback.
                            if (response == null || mContext == null) {
                                return;
                            }
                            Log.i(TAG, "statusCode " + response.statusCode + " url : " + request.url);
                            if (response.originalData != null && TextUtils.equals("200", response.statusCode)) {
                                try {
                                    String str = new String(response.originalData, "utf-8");
                                    // The body is accepted only if it is longer than five
                                    // characters and does not begin with "<html" in any letter
                                    // case. For example, "<HTML><body>" fails and "abc" fails on
                                    // length, while "var a=1" passes.
                                    if (!TextUtils.isEmpty(str) && str.length() > 5 && !str.substring(0, 5).equalsIgnoreCase("<html")) {
                                        callback.onFinish(new ModelData(str, 0));
                                    } else {
                                        callback.onError(-20, getResourceString(R.string.model_request_error));
                                    }

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    callback.onError(-20, getResourceString(R.string.model_request_error));
                                }
                            } else if (TextUtils.equals("416", response.statusCode)) {
                                callback.onError(-20, getResourceString(R.string.model_request_error));
                            } else {
                                callback.onError(-20, getResourceString(R.string.model_request_error));
                            }
                        }
                    });
                } else {    // 网络未连接
                    callback.onError(-10, getResourceString(R.string.model_request_error));
                }
            }
            break;
            case INDEX_GET_BITMAPURL:

                /**
                 * 通过bitmapurl获取本地图片
                 */
                final ResolveLeakCallback bitmapCallback = new ResolveLeakCallback(params.mCallback);
                // Loads the bitmap on a new plain thread so the work stays off the caller's
                // thread; ResolveLeakCallback then posts the result to the main thread.
                Thread mythread = new Thread() {

                    public void run() {
                        try {

                            Bitmap mbitmap = BitmapUtil.getBitmap((String) params.data,
                                    mContext);
                            bitmapCallback.onFinish(new ModelData(mbitmap, 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmapCallback.onError(-20, getResourceString(R.string.model_request_error));

                        }

                    }

                    ;
                };
                mythread.start();
                break;
            case INDEX_GET_USERTOKEN:

                final ResolveLeakCallback usertokenCallback = new ResolveLeakCallback(params.mCallback);
                // params.data must hold a Boolean (the refresh flag set by getUserToken), because
                // it is unboxed here; mContext must be an Activity or the cast throws.
                mAuthenticator.requestToken(((boolean) params.data == true), true, (Activity) mContext, new TokenCallback() {

                    @Override
                    public void onHandleIntent(Intent intent) {
                        usertokenCallback.onError(-10, getResourceString(R.string.model_request_error));
                        mAuthenticator.release();
                    }

                    @Override
                    public void onError(int code, String message, String detail) {
                        usertokenCallback.onError(-10, message);
                        mAuthenticator.release();
                    }

                    @Override
                    public void onSuccess(String token, String extra) {
                        // An empty or null token counts as a failure with the generic message.
                        if (!TextUtils.isEmpty(token)) {
                            usertokenCallback.onFinish(new ModelData(token, 0));
                        } else {
                            usertokenCallback.onError(-10, getResourceString(R.string.model_request_error));
                        }
                        // The shared Authenticator is released after every outcome: success, error
                        // or intent.
                        mAuthenticator.release();
                    }

                });

                break;
            case INDEX_GET_USERINFO:

                final ResolveLeakCallback userinfoCallback = new ResolveLeakCallback(params.mCallback);
                // params.data carries the token string set by getUserInfo.
                mAuthenticator.requestUserInfo((String) params.data, new UserInfoCallback() {

                    @Override
                    public void onSuccess(JSONObject userInfo) {
                        // The user-info JSONObject is delivered as its string form, not as an
                        // object.
                        userinfoCallback.onFinish(new ModelData(userInfo.toString(), 0));
                        mAuthenticator.release();
                    }

                    @Override
                    public void onFailed(int errorcode, String msg) {
                        userinfoCallback.onError(-10, msg);
                        mAuthenticator.release();
                    }

                });


                break;
            case INDEX_REQUEST_DOWNLOAD_MPK: {

                // Delivers the raw response bytes of the download unchanged; the caller decodes or
                // stores them.
                final ResolveLeakCallback jsMpkBundleCallback = new ResolveLeakCallback(params.mCallback);
                if (NetWorkUtils.isNetworkConnected(mContext.getApplicationContext())) {
                    final WXRequest request = new WXRequest();
                    request.url = (String) params.data;

                    WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
                        @Override
                        public void onHttpStart() {

                        }

                        @Override
                        public void onHttpUploadProgress(int uploadProgress) {

                        }

                        @Override
                        public void onHttpResponseProgress(int loadedLength) {
                            // The only listener in this file that does anything with progress, and
                            // it only logs the loaded length.
                            Log.i(TAG, "onHttpResponseProgress loadedLength : " + loadedLength);
                        }

                        @Override
                        public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

                        }

                        @Override
                        public void onHttpFinish(WXResponse response) {
                            if (response == null) {
                                return;
                            }
                            Log.i(TAG, "statusCode " + response.statusCode + " url : " + request.url);
                            // Success needs both a non-null body and status "200"; all other
                            // statuses give -20.
                            if (response.originalData != null && TextUtils.equals("200", response.statusCode)) {
                                jsMpkBundleCallback.onFinish(new ModelData(response.originalData, 0));
                            } else if (TextUtils.equals("416", response.statusCode)) {
                                jsMpkBundleCallback.onError(-20, getResourceString(R.string.model_request_error));
                            } else {
                                jsMpkBundleCallback.onError(-20, getResourceString(R.string.model_request_error));
                            }
                        }
                    });
                } else {    // 网络未连接
                    jsMpkBundleCallback.onError(-10, getResourceString(R.string.model_request_error));
                }
                break;
            }
            case INDEX_GET_CACHE: {
                final ResolveLeakCallback cacheCallback = new ResolveLeakCallback(params.mCallback);
                // Runs through the inherited execute() instead of on the calling thread, and reads
                // from a DiskCacheManager named "creator".
                execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DiskCacheManager cacheManager = DiskCacheManager.getInstance(mContext.getApplicationContext(), "creator");
                            // Looks the key up with getMemoryCacheBytes, and whatever it returns
                            // is delivered in ModelData.
                            byte[] data = cacheManager.getMemoryCacheBytes((String) params.data);
                            cacheCallback.onFinish(new ModelData(data, 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * The URL is used as-is as the request URL, and the body is returned as a UTF-8 string.
     */
    public void onRequestJsBundle(String url, ModelCallback callback) {
        call(new ModelParams(INDEX_REQUEST_JSBUNDLE, url, callback));
    }

    /**
     * Pass a null or empty verName to get the row matching state 4; a non-empty verName selects
     * that exact version.
     */
    public void onRequestAppVersion(String pkgName, String verName, ModelCallback callback) {
        call(new ModelParams(INDEX_REQUEST_APP_URL, pkgName, verName, callback));
    }

    public void onDownloadMpk(String dpUrl, ModelCallback callback) {
        call(new ModelParams(INDEX_REQUEST_DOWNLOAD_MPK, dpUrl, callback));
    }

    /**
     * Uses the constructor without data and sets data afterwards; the boolean is autoboxed and
     * unboxed again in the token branch.
     */
    public void getUserToken(boolean refresh, ModelCallback callback) {
        ModelParams params = new ModelParams(INDEX_GET_USERTOKEN, callback);
        params.data = refresh;
        call(params);
    }

    public void getUserInfo(String token, ModelCallback callback) {
        // The token is stored in data the same way as the refresh flag in getUserToken.
        ModelParams params = new ModelParams(INDEX_GET_USERINFO, callback);
        params.data = token;
        call(params);
    }

    public void getBitmapByUrl(String url, ModelCallback callback) {
        call(new ModelParams(INDEX_GET_BITMAPURL, url, callback));
    }

    public void getCacheByKey(String key, ModelCallback callback) {
        call(new ModelParams(INDEX_GET_CACHE, key, callback));
    }

    /**
     * Packs the bytes, the JsParams and the count into a request with the INDEX_GET_PARSEDATA
     * type.
     */
    public void getParseData(byte[] data, JsParams jsParams, int p_count, ModelCallback callback) {
        call(new ModelParams(INDEX_GET_PARSEDATA, data, jsParams, p_count, callback));
    }

    /**
     * Releases the Authenticator and clears the context and the singleton, so the next getInstance
     * builds a new manager with whatever context it is given.
     */
    public void onDestroy() {
        if (mAuthenticator != null) {
            mAuthenticator.release();
        }
        mContext = null;
        sManager = null;
    }

    /**
     * Returns the resource text, or "" when the resources are null or the lookup throws, so an
     * error message may arrive empty.
     */
    private String getResourceString(final int id) {
        String str = "";
        try {
            if (mResource != null) {
                str = mResource.getString(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    //防止service持有activity的引用
    public static class ResolveLeakCallback {
        /**
         * Holds the caller's callback until the first onFinish or onError delivers on the main
         * thread; after that delivery the field is cleared, so later calls on this wrapper do
         * nothing and the caller's object is no longer referenced here.
         */
        private ModelCallback callback = null;
        /**
         * Bound to the main looper when the wrapper is built, so a post from any worker or HTTP
         * thread runs on the main thread.
         */
        private android.os.Handler mMainHandler = new android.os.Handler(Looper.getMainLooper());

        public ResolveLeakCallback(ModelCallback callback) {
            this.callback = callback;
        }

        /**
         * On the main thread the callback is called directly and cleared. From any other thread
         * the call and the clearing are posted to the main handler, so the caller always sees the
         * result on the main thread.
         */
        public void onFinish(final ModelData data) {
            if (callback != null) {
                if (ProcessUtil.isMainThread()) {
                    callback.onFinish(data);
                    callback = null;
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(data);
                            callback = null;
                        }
                    });
                }
            }
        }

        /**
         * Same delivery rule as onFinish: direct call on the main thread, otherwise posted, and
         * the callback is cleared after the first error is delivered.
         */
        public void onError(final int errorcode, final String errorMsg) {
            if (callback != null) {
                if (ProcessUtil.isMainThread()) {
                    callback.onError(errorcode, errorMsg);
                    callback = null;
                } else {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errorcode, errorMsg);
                            callback = null;
                        }
                    });
                }
            }
        }
    }
}
