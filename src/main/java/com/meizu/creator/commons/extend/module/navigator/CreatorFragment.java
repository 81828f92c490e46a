/*
 * Hosts a Weex page inside a fragment. onCreate reads the arguments set by the factory methods
 * into url, target, appId, appType and the render options, and onCreateView inflates the layout
 * and, when url is non-empty, registers a network receiver and calls startLoadJs. Each load
 * creates a new SDKInstance with a RenderContainer inside mContainer; the registered
 * IRenderListener chooses URL or template rendering, and its callbacks switch between the loading
 * view, the empty view and the container. A failed render sets isRefresh, so a later connectivity
 * broadcast or a tap on the empty view reloads the page. Fragment lifecycle events are forwarded
 * to the current instance, and tracking events share one property map layout.
 */
package com.meizu.creator.commons.extend.module.navigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.meizu.common.widget.EmptyView;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.db.DBManager;
import com.meizu.creator.commons.extend.component.view.MZLoadingView;
import com.meizu.creator.commons.extend.data.DataManager;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.extend.module.base.BaseFragment;
import com.meizu.creator.commons.track.TrackManager;
import com.meizu.creator.commons.utils.NetWorkUtils;
import com.meizu.creator.commons.utils.StringUtil;
import com.meizu.logging.LogUtil;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXPerformance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.g;

import java.util.HashMap;
import java.util.Map;

public class CreatorFragment extends BaseFragment {

    private final String TAG = CreatorFragment.class.getSimpleName();
    private MZLoadingView loadingLayout;
    private SDKInstance mSDKInstance;
    private String url;
    private String params;
    private String target;
    private String appId;
    /**
     * Passed to SDKInstance.setAlphaDuration on each load; it is 0 when the four-argument factory
     * is used, because Bundle.getLong returns 0 for a missing key.
     */
    private  long  alphaDuration=0;
    /**
     * Stays TYPE_PUSH_APP when ARG_APPTYPE is absent, and a stored 0 is mapped back to
     * TYPE_PUSH_APP in onCreate.
     */
    private int appType=TYPE_PUSH_APP;
    private EmptyView mEmptyView;
    /**
     * Set only by the default branch of showErrorView; refreshView reloads only while it is true
     * and then clears it, so a network broadcast triggers at most one reload per shown error.
     */
    private boolean isRefresh;
    private BroadcastReceiver mNetReceiver;
    private static final String ARG_URL = "url";
    private static final String ARG_PARAMS = "params";
    private static final String ARG_TARGET = "target";
    private static final String ARG_APPID = "appid";
    private  static  final  String  ARG_APPTYPE="apptype";
    private  static  final  String  ARG_ALPHADURATION="alphduration";
    /**
     * Passed as the options map to renderByUrl or renderByTemplate; it holds "params" and, when an
     * appId was given, "appinfo".
     */
    private Map<String, Object> options = new HashMap();
    private ViewGroup mContainer;
    /**
     * Cleared at the start of each load and set by onViewCreated or showErrorView; the delayed
     * runnable checks it, so the loading view appears only if neither has happened before the
     * delay ends.
     */
    private boolean isViewCreated;
    private static final int LODING_DELAY_TIME = 500;
    /**
     * Template rendered for the mini-app types; onCreate reads it from DataManager under
     * "app_mini_data", and onSaveInstanceState writes it back under the same key.
     */
    private String  appTemplate;
    /**
     * Set in onStart and subtracted in trackPageOnStop to get the time spent on the page.
     */
    private long onStartTime=0;


    public static final int TYPE_LAUNCHER_MINI_APP = 1;
    public static final int TYPE_PUSH_APP = 2;
    public static final int TYPE_PUSH_MINI_APP = 3;
    private String appInfo;
    private String appPkgName;

    /**
     * Does not store ARG_APPTYPE or ARG_ALPHADURATION, so onCreate keeps appType as TYPE_PUSH_APP
     * and reads an alphaDuration of 0.
     */
    public static CreatorFragment newInstance(String target, String url, String params, String appid) {
        CreatorFragment fragment = new CreatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TARGET, target);
        args.putString(ARG_URL, url);
        args.putString(ARG_PARAMS, params);
        args.putString(ARG_APPID, appid);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * An appType of 0 is treated as TYPE_PUSH_APP in onCreate; TYPE_LAUNCHER_MINI_APP and
     * TYPE_PUSH_MINI_APP make the page render from the stored template.
     */
    public static CreatorFragment newInstance(String target, String url, String params, String appid,long   alphaDuration,int  appType) {
        CreatorFragment fragment = new CreatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TARGET, target);
        args.putString(ARG_URL, url);
        args.putString(ARG_PARAMS, params);
        args.putString(ARG_APPID, appid);
        args.putInt(ARG_APPTYPE,appType);
        args.putLong(ARG_ALPHADURATION,alphaDuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The restoreState flag makes onCreate of a recreated fragment skip reading the arguments;
        // url then stays null, so onCreateView returns the layout without starting a load.
        if(appTemplate!=null) {
            DataManager.getInstance().saveTemporaryData("app_mini_data", appTemplate);
        }
        if (getArguments() != null) {
            getArguments().putBoolean("restoreState", true);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's enter transition waits until onRenderSuccess calls
        // supportStartPostponedEnterTransition.
        getActivity().supportPostponeEnterTransition();
        Log.i(TAG, "onCreate ");
        // From Lollipop on, the window draws behind a transparent status bar with light status bar
        // icons and a translucent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.setStatusBarColor(Color.TRANSPARENT);
            Log.i(TAG, "setStatusBarColor ");
        }
        // Arguments are read only on a first creation, not after onSaveInstanceState has set
        // restoreState.
        if (getArguments() != null && !getArguments().getBoolean("restoreState")) {
            try {
                url = getArguments().getString(ARG_URL);
                params = getArguments().getString(ARG_PARAMS);
                target = getArguments().getString(ARG_TARGET);
                appId = getArguments().getString(ARG_APPID);
                alphaDuration=getArguments().getLong(ARG_ALPHADURATION);
                options.put("params", params);
                if(getArguments().containsKey(ARG_APPTYPE)){
                    appType =getArguments().getInt(ARG_APPTYPE);
                     // For example, a stored 0 becomes TYPE_PUSH_APP and no template is read,
                     // while 1 or 3 loads appTemplate from DataManager.
                     appType=appType==0?TYPE_PUSH_APP:appType;
                    if(appType!=TYPE_PUSH_APP){
                        Object data= DataManager.getInstance().retrieve("app_mini_data");
                        if(data!=null){
                            appTemplate=(String) data;
                        }
                    }
                }
                // An empty target falls back to the host application's package name.
                if(TextUtils.isEmpty(target)){
                    target=getContext().getPackageName();
                }

                if(!TextUtils.isEmpty(appId)){
                    // The app record stored for appId is read as a JSON string; it is parsed only
                    // to get the package name, and the raw string is put into options unchanged.
                    appInfo= DBManager.getInstance(getContext()).getAppDataById(appId);

                    JsParams.Appinfo appinfo= JSONObject.parseObject(appInfo, JsParams.Appinfo.class);
                    if(appinfo!=null) {
                        appPkgName = appinfo.getPkgName();
                    }
                    options.put("appinfo", appInfo);
                }
                // Without a package name from the app record, target is used, so with no appId and
                // no target the tracking package becomes the host package name.
                if (TextUtils.isEmpty(appPkgName)) {
                    appPkgName=target;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_navigator, container, false);
        loadingLayout = (MZLoadingView) mRootView.findViewById(R.id.mz_fragment_navigator_loading);
        mContainer = (ViewGroup) mRootView.findViewById(R.id.mz_fragment_navigator_container);
        mEmptyView = (EmptyView) mRootView.findViewById(R.id.mz_fragment_navigator_empty_view);
        // A tap on the empty view reloads through startLoadJs when a network is connected;
        // otherwise it opens the system settings screen.
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetWorkUtils.isNetworkConnected(getContext())){
                    LogUtil.info(TAG,"mEmptyView startLoadJs");
                    startLoadJs(url);
                }else {
                    LogUtil.info(TAG,"mEmptyView ACTION_SETTINGS");
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        // Without a url, no receiver is registered, no page-open event is tracked and nothing
        // loads; mNetReceiver stays null, so onDestroy skips unregistering.
        if (TextUtils.isEmpty(url)) {
            return mRootView;
        }
        netRegister();
        trackPageOnCreate(); //埋点统计页面打开数
        startLoadJs(url);
        return mRootView;
    }

    /**
     * The three type constants all lead to loadJsBundle, and any other value loads nothing;
     * appType matters again in startRender, where it picks URL or template rendering.
     */
    public void startLoadJs(String url){
        LogUtil.info(TAG,"startLoadJs " + appType);
        switch (appType){
            case TYPE_PUSH_MINI_APP:
            case TYPE_LAUNCHER_MINI_APP:
                loadJsBundle(url);
                break;
            case TYPE_PUSH_APP:
                loadJsBundle(url);
                break;
            default:
                break;
        }
    }


    /**
     * loading为延时加载
     *
     * @param delayTime 单位毫秒
     */
    public void delayLoading(int delayTime) {
        // The Handler uses the calling thread's Looper, and the runnable only reads isViewCreated
        // when it runs.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // For example, with a 500 ms delay and a view created after 300 ms, the loading
                // view is never shown.
                if (!isViewCreated) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

        }, delayTime);
    }

    /**
     * 注册网络变化监听，网络可用时刷新页面
     */
    public void netRegister() {
        LogUtil.info(TAG, "netRegister ");
        mNetReceiver = NetWorkUtils.registerNetReceiver(getActivity(), new NetWorkUtils.NetCallBack() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An APN type of 0 is treated as no network; any other value calls refreshView,
                // which reloads only after an error has set isRefresh.
                if (NetWorkUtils.getAPNType(getActivity()) == 0) {
                    LogUtil.info(TAG, "onReceive norefreshView " + NetWorkUtils.getAPNType(getActivity()));
                } else {
                    LogUtil.info(TAG, "onReceive refreshView " + NetWorkUtils.getAPNType(getActivity()));
                    refreshView();
                }
            }
        });
    }

    /**
     * 显示异常界面
     */
    public void showErrorView(String errCode) {
        try {
            LogUtil.info(TAG, "showErrorView " + errCode);
            // Setting this stops a pending delayed runnable from showing the loading view over the
            // error view.
            isViewCreated = true;
            boolean isWxRenderError = TextUtils.equals("wx_create_instance_error", errCode);
            // Only numeric codes or "wx_create_instance_error" reach the switch; any other code
            // just hides the loading view and leaves the empty view hidden.
            if (StringUtil.isNumeric(errCode) || isWxRenderError) {
                int error=0;
                if(isWxRenderError){
                    // "wx_create_instance_error" maps to -20, which takes the default branch and
                    // shows the refresh image and the general error text.
                    error=-20;
                }else {
                     error=Integer.parseInt(errCode);
                }
                LogUtil.info(TAG, "showErrorView enter " + errCode);
                switch (error) {
                    // For -2013 the views stay as they are and isRefresh is not set, so a network
                    // change does not reload.
                    case -2013:
                        break;
                    default:
                        isRefresh = true;
                        loadingLayout.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                        LogUtil.info(TAG, "showErrorView show " + errCode);
                        // Only -10 selects the no-network image and the
                        // mz_wif_setting_dialog_message title; every other code gets the refresh
                        // image and navigator_loading_exception_text.
                        if (error == -10) {
                            mEmptyView.setImageResource(R.drawable.mz_ic_empty_view_no_network);
                        } else {
                            mEmptyView.setImageResource(R.drawable.mz_ic_empty_view_refresh);
                        }
                        // Once detached, getActivity may return null, so the image is already set
                        // but the title is skipped.
                        if (!isAdded()) {
                            return;
                        }
                        Resources resources = getActivity().getApplicationContext().getResources();
                        if (resources != null) {
                            String errText = resources.getString(R.string.navigator_loading_exception_text);
                            if (TextUtils.isEmpty(errText)) {
                                errText = "";
                            }
                            String noWifi = resources.getString(R.string.mz_wif_setting_dialog_message);
                            if (TextUtils.isEmpty(noWifi)) {
                                noWifi = "";
                            }
                            mEmptyView.setTitle(error == -10 ? noWifi : errText);
                        }
                        break;
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * 刷新页面
     */
    public void refreshView() {
        LogUtil.info(TAG, "isRefresh " + isRefresh);
        // Reloads once per error: after loadJsBundle the flag is cleared, and later broadcasts do
        // nothing until showErrorView sets it again.
        if (!TextUtils.isEmpty(url) && isRefresh) {
            loadJsBundle(url);
            isRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With mContainer null, any later loadJsBundle call, such as from a late broadcast,
        // returns at its guard.
        mContainer = null;
        // The receiver exists only if onCreateView reached netRegister.
        if (mNetReceiver != null) {
            NetWorkUtils.unregisterNetReceiver(getActivity(), mNetReceiver);
        }
        trackPageOnDestroy();//埋点统计页面关闭数
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mSDKInstance != null) {
            mSDKInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void loadJsBundle(String url) {
        // Returns without loading when detached or after onDestroy has cleared mContainer.
        if(getActivity()==null||mContainer==null){
            return;
        }
        countJsBundle();
        isViewCreated = false;
        // Each call replaces mSDKInstance with a new instance and adds another RenderContainer to
        // mContainer.
        mSDKInstance = new SDKInstance(getActivity());
        mSDKInstance.onActivityCreate();
        RenderContainer  renderContainer=new RenderContainer(getActivity());
        mContainer.addView(renderContainer);
        // The container stays invisible until onRenderSuccess shows it, so a partly rendered page
        // is not seen.
        mContainer.setVisibility(View.INVISIBLE);
        mSDKInstance.setAlphaDuration(alphaDuration);
        mSDKInstance.setRenderContainer(renderContainer);
        if (!TextUtils.isEmpty(appId)) {
            mSDKInstance.setAppId(appId);
        }
        // Shows the loading view after 500 ms unless onViewCreated or showErrorView comes first.
        delayLoading(LODING_DELAY_TIME);
        // Hides an empty view left from an earlier error while the new load runs.
        mEmptyView.setVisibility(View.GONE);
        mSDKInstance.registerRenderListener(new IRenderListener() {
            @Override
            public void startRender() {
                LogUtil.info(TAG,"startRender "+appType);
                // For push apps, a "_wx_tpl" query parameter selects the bundle; for example, url
                // "x?_wx_tpl=y" renders y, and a url without that parameter is rendered whole.
                if(appType==TYPE_PUSH_APP) {
                    Uri mUri = Uri.parse(url);
                    String weexTplKey = "_wx_tpl";
                    String weexTpl = mUri.getQueryParameter(weexTplKey);
                    weexTpl = TextUtils.isEmpty(weexTpl) ? mUri.toString() : weexTpl;
                    mSDKInstance.renderByUrl(weexTpl, options, null, WXRenderStrategy.APPEND_ONCE);
                }else {

                    // The mini-app types render appTemplate with url passed as the page name.
                    mSDKInstance.renderByTemplate(url,appTemplate,options,null,WXRenderStrategy.APPEND_ONCE);
                }
            }

            @Override
            public void onViewCreated(WXSDKInstance instance, View view) {
                LogUtil.info(TAG,"onViewCreated");
                // Callbacks that arrive after detach or without a view are ignored, leaving
                // isViewCreated false.
                if (!isAdded() || view == null || loadingLayout == null) {
                    return;
                }
                isViewCreated = true;
                loadingLayout.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                LogUtil.info(TAG, "onViewCreated success");
                // App info is set only when non-empty, while the package name is always passed,
                // possibly null if onCreate failed early.
                if(!TextUtils.isEmpty(appInfo)){
                    mSDKInstance.setMeizuAppInfo(appInfo);
                }
                mSDKInstance.setMeizuAppPkgName(appPkgName);


            }

            @Override
            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
                // On success the container is revealed, the timing figures are reported and the
                // transition postponed in onCreate is started.
                if (!isAdded()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                mContainer.setVisibility(View.VISIBLE);
                LogUtil.info(TAG, "renderSuccess");
                reportTimeEvent();
                getActivity().supportStartPostponedEnterTransition();
            }

            @Override
            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
                if (!isAdded()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                LogUtil.info(TAG, "onRefreshSuccess");
            }

            @Override
            public void onException(WXSDKInstance instance, String errCode, String msg) {

                LogUtil.info(TAG,"errCode "+errCode+" msg "+msg);
                //页面异常页面反馈
                if (!isAdded()) {
                    return;
                }
                // Shows the error view before the timing and exception events are reported with
                // the same errCode.
                showErrorView(errCode);
                reportTimeEvent();
                reportRenderException(errCode, msg);
            }
        });
        LogUtil.info(TAG, "weex sdk init " + WXSDKEngine.isInitialized());
    }

    public void fireGlobalEvent(String eventName, Map<String, Object> data) {
        if (mSDKInstance != null) {
            mSDKInstance.fireGlobalEventCallback(eventName, data);
        }
    }

    /**
     * Returns false only when the instance is still known to WXSDKManager and its
     * onBackPressedEvent returns true; without an instance, or once the manager no longer knows
     * its id, it returns true.
     */
    public boolean backPressed() {
        return mSDKInstance == null || mSDKInstance != null && WXSDKManager.getInstance().getSDKInstance(mSDKInstance.getInstanceId()) == null || mSDKInstance != null && !WXSDKManager.getInstance().getSDKInstance(mSDKInstance.getInstanceId()).onBackPressedEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG," onResume "+mSDKInstance);
        if (mSDKInstance != null) {
            mSDKInstance.onActivityResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.info(TAG," onStart "+mSDKInstance);
        if (mSDKInstance != null) {
            mSDKInstance.onActivityStart();
        }
        // Start time for trackPageOnStop; for example, a start at 1000 ms and a stop at 4000 ms
        // gives a stay of 3000 ms.
        onStartTime=System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.info(TAG," onPause "+mSDKInstance);
        if (mSDKInstance != null) {
            mSDKInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.info(TAG," onStop "+mSDKInstance);
        if (mSDKInstance != null) {
            mSDKInstance.onActivityStop();
        }
        trackPageOnStop();//在使用 weex页面进行停留时间的埋点
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.info(TAG," onDestroyView "+mSDKInstance);
        if (mSDKInstance != null) {
            // Destroys the instance when the view goes away, before onDestroy unregisters the
            // receiver and tracks the page close.
            mSDKInstance.onActivityDestroy();
        }
    }

    /**
     * Not a framework override, so the host activity must call it to pass results to the Weex
     * instance.
     */
    public void activityResult(int requestCode, int resultCode, Intent intent) {
        if (mSDKInstance != null) {
            mSDKInstance.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //以下为埋点统计处理方法
    /**
     * 得到所有需要埋点的公共属性
     */
    private HashMap<String, String> getCommonProperties() {
        // A new map on each call lets callers add keys without touching other events; a value is
        // null when its field was never set, such as appId with no appId argument.
        HashMap<String, String> commonProperties = new HashMap<>();
        commonProperties.put("appId", appId);
        commonProperties.put("target", target);
        commonProperties.put("appPackageName", appPkgName);
        commonProperties.put("creatorUrl", url);
        commonProperties.put("appinfo", appInfo);
        return commonProperties;
    }

    /**
     * 打点统计加载jsbundle次数
     */
    private void countJsBundle() {
        HashMap<String, String> commonProperties = getCommonProperties();
        TrackManager.getInstance().countingLoadJsBundle(appPkgName, commonProperties);
    }

    /**
     * 打点统计异常渲染页面
     */
    private void reportRenderException(String errCode, String errMsg) {
        HashMap<String, String> commonProperties = getCommonProperties();
        // Error details are added on top of the common keys.
        commonProperties.put("errCode", errCode);
        commonProperties.put("errMsg", errMsg);
        TrackManager.getInstance().exceptionOfRenderJSBundle(errMsg, appPkgName, commonProperties);
    }

    /**
     * 打点统计 网络下载时间，渲染时间，js环境js加载时间
     */
    private void reportTimeEvent() {
        // Does nothing before the first load has created an instance.
        if (mSDKInstance == null) {
            return;
        }
        HashMap<String, String> commonProperties = getCommonProperties();
        WXPerformance wxPerformance = mSDKInstance.getWXPerformance();
        // Each of the three TrackManager calls gets its own fresh property map.
        TrackManager.getInstance().timeForDownloadJsBundle(wxPerformance.networkTime, appPkgName, commonProperties);
        commonProperties = getCommonProperties();
        TrackManager.getInstance().timeForRenderingJsBundle(wxPerformance.screenRenderTime, appPkgName, commonProperties);
        commonProperties = getCommonProperties();
        // The framework timing value comes from g.t.
        TrackManager.getInstance().timeForLoadingJsFramework(g.t, appPkgName, commonProperties);
    }

    /**
     * 打点统计pv,uv
     */
    private void trackPageOnCreate() {
        HashMap<String, String> commonProperties = getCommonProperties();
        TrackManager.getInstance().trackPageOnCreate(appPkgName, commonProperties);
    }

    /**
     * 打点统计pv,uv 结束方法
     */
    private void trackPageOnDestroy() {
        HashMap<String, String> commonProperties = getCommonProperties();
        TrackManager.getInstance().trackPageOnDestroy(appPkgName, commonProperties);
    }

    /**
     * 打点统计页面停留时间
     */
    private void trackPageOnStop() {
        HashMap<String, String> commonProperties = getCommonProperties();
        // Uses the time stored by the latest onStart.
        long stayTime = System.currentTimeMillis() - onStartTime;
        TrackManager.getInstance().timeForUseWeexPage(stayTime, appPkgName, commonProperties);
    }
}
