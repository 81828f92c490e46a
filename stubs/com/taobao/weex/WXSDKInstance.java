// Stand-in for Weex core (com.taobao.weex), a renderer with a JS engine that can't run here: one
// page. renderByUrl fetches the bundle through the host's IWXHttpAdapter; a bundle that came is
// "rendered" as an empty container (onViewCreated, then onRenderSuccess), one that did not gives
// onException with the response's status code (ERR_NETWORK when there is none). The page's script
// is played by a JSReceiver: it gets what module callbacks, events and global events send to the
// page.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXPerformance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String ERR_NETWORK = "wx_network_error";
    public static final String ERR_CREATE_INSTANCE = "wx_create_instance_error";
    private static final String TAG = "WXSDKInstance";
    private static final int DEFAULT_VIEWPORT_WIDTH = 750;
    private static final AtomicInteger sNextId = new AtomicInteger();

    /**
     * What a page's script would receive from the native side.
     */
    public interface JSReceiver {
        void onCallback(String callbackId, Object data, boolean keepAlive);

        void onEvent(String ref, String type, Map<String, Object> data);

        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final WXPerformance mWXPerformance = new WXPerformance();
    private volatile IWXRenderListener mRenderListener;
    private volatile JSReceiver mJSReceiver;
    private RenderContainer mRenderContainer;
    private WXComponent mRootComp;
    private String mBundleUrl;
    private volatile boolean mDestroyed;
    private String mAppId;
    private String mMeizuAppInfo;
    private String mMeizuAppPkgName;
    private String mPackageName;
    private String mPageName;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.incrementAndGet());
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /**
     * Always null in this stub, since nothing here builds a component tree; in Weex it holds the
     * page's root component once rendering has made it.
     */
    public WXComponent getRootComponent() {
        return mRootComp;
    }

    /**
     * Always 750 in this stub; Weex also lets a page set its instance's viewport width, which
     * changes what is returned.
     */
    public int getInstanceViewPortWidth() {
        return DEFAULT_VIEWPORT_WIDTH;
    }

    public WXPerformance getWXPerformance() {
        return mWXPerformance;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKManager.getInstance().getIWXImgLoaderAdapter();
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setJSReceiver(JSReceiver receiver) {
        mJSReceiver = receiver;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy flag) {
        mPageName = pageName;
        mBundleUrl = url;
        IWXHttpAdapter adapter = WXSDKManager.getInstance().getIWXHttpAdapter();
        if (adapter == null || TextUtils.isEmpty(url)) {
            onRenderError(ERR_CREATE_INSTANCE, adapter == null ? "no http adapter" : "empty url");
            return;
        }
        final long start = SystemClock.uptimeMillis();
        WXRequest request = new WXRequest();
        request.url = url;
        adapter.sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            }

            @Override
            public void onHttpUploadProgress(int uploadProgress) {
            }

            @Override
            public void onHttpResponseProgress(int loadedLength) {
            }

            @Override
            public void onHttpFinish(WXResponse response) {
                mWXPerformance.networkTime = SystemClock.uptimeMillis() - start;
                if (response != null && "200".equals(response.statusCode) && response.originalData != null) {
                    render(mPageName, new String(response.originalData), null, jsonInitData, flag);
                } else {
                    String code = response == null ? null : response.statusCode;
                    onRenderError(TextUtils.isEmpty(code) ? ERR_NETWORK : code, "bundle download failed: " + code + " " + url);
                }
            }
        });
    }

    /**
     * No script runs here: a template that is there gives the page its empty container.
     */
    public void render(String pageName, String template, Map<String, Object> options,
                       String jsonInitData, WXRenderStrategy flag) {
        // options, jsonInitData and flag are ignored in this stub; Weex passes options and the
        // init data to the page's script when it creates the instance.
        mPageName = pageName;
        if (TextUtils.isEmpty(template)) {
            onRenderError(ERR_CREATE_INSTANCE, "empty template");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                long start = SystemClock.uptimeMillis();
                if (mRenderContainer == null) {
                    mRenderContainer = new RenderContainer(mContext);
                }
                listener.onViewCreated(WXSDKInstance.this, mRenderContainer);
                mWXPerformance.screenRenderTime = SystemClock.uptimeMillis() - start;
                listener.onRenderSuccess(WXSDKInstance.this, mRenderContainer.getWidth(),
                        mRenderContainer.getHeight());
            }
        });
    }

    private void onRenderError(final String errCode, final String msg) {
        WXLogUtils.e(TAG, errCode + " " + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (!mDestroyed && listener != null) {
                    listener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUIHandler.post(runnable);
        }
    }

    /**
     * The module object of this name for this instance, made on first use; null when no module is
     * registered under the name.
     */
    public WXModule getModule(String name) {
        synchronized (mModules) {
            WXModule module = mModules.get(name);
            if (module == null && !mDestroyed) {
                Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(name);
                if (moduleClass == null) {
                    return null;
                }
                try {
                    module = moduleClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create module " + name, e);
                }
                module.mWXSDKInstance = this;
                mModules.put(name, module);
            }
            return module;
        }
    }

    private List<WXModule> modules() {
        synchronized (mModules) {
            return new ArrayList<>(mModules.values());
        }
    }

    /**
     * domChanges is ignored in this stub; Weex sends it to the page's script along with the event.
     */
    public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
        JSReceiver receiver = mJSReceiver;
        if (!mDestroyed && receiver != null) {
            receiver.onEvent(ref, type, data);
        }
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        JSReceiver receiver = mJSReceiver;
        if (!mDestroyed && receiver != null) {
            receiver.onGlobalEvent(eventName, params);
        }
    }

    public void deliverCallback(String callbackId, Object data, boolean keepAlive) {
        JSReceiver receiver = mJSReceiver;
        if (!mDestroyed && receiver != null) {
            receiver.onCallback(callbackId, data, keepAlive);
        }
    }

    /**
     * No script handles the back key here.
     */
    public boolean onBackPressedEvent() {
        return false;
    }

    /**
     * These lifecycle calls do nothing in this stub, so modules never see create, start, resume,
     * pause or stop; Weex passes each of them on to the instance's modules.
     */
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        if (mDestroyed) {
            return;
        }
        for (WXModule module : modules()) {
            module.onActivityDestroy();
        }
        mDestroyed = true;
        synchronized (mModules) {
            mModules.clear();
        }
        if (mRootComp != null) {
            mRootComp.destroy();
        }
        mRenderListener = null;
        WXSDKManager.getInstance().removeInstance(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getMeizuAppInfo() {
        return mMeizuAppInfo;
    }

    public void setMeizuAppInfo(String appInfo) {
        mMeizuAppInfo = appInfo;
    }

    public String getMeizuAppPkgName() {
        return mMeizuAppPkgName;
    }

    public void setMeizuAppPkgName(String pkgName) {
        mMeizuAppPkgName = pkgName;
    }

    public void setmPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setmPageName(String pageName) {
        mPageName = pageName;
    }
}
