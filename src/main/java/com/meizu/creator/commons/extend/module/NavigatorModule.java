/*
 * Exposes page navigation to Weex JavaScript: opening, pushing and popping pages, closing the
 * current Activity, editing nav-bar items and title, and showing or hiding the action bar. Most
 * calls first offer the work to the engine's activity nav-bar setter, and fall back to Android
 * intents or direct Activity calls only when that setter is absent or returns false. open sends
 * custom-scheme URLs to an action/category intent and passes web or scheme-less URLs to push. push
 * then chooses between the in-app launcher, a separate mini-app launch activity, or a plain
 * browsable view intent.
 */
package com.meizu.creator.commons.extend.module;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.navigator.laucher.LauncherManager;
import com.meizu.creator.commons.extend.module.navigator.laucher.LauncherWelComeActivity;
import com.meizu.creator.commons.utils.KeyboardUtil;
import com.meizu.logging.LogUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.utils.WXLogUtils;

import org.json.JSONException;

public class NavigatorModule extends BaseModule {

    /**
     * The action and category that open puts on its custom-scheme intent; a target Activity's
     * intent filter must declare both to be chosen.
     */
    private final static String CREATOR_ACTION = "com.meizu.android.intent.action.creator";
    private final static String CREATOR_CATEGORY = "com.meizu.android.intent.category.creator";
    private static final String TAG = "Navigator";

    @JSMethod(uiThread = true)
    public void open(JSONObject options, JSCallback success, JSCallback fail) {
        // A null options object ends the call with neither callback invoked.
        if (options != null) {
            String url = options.getString("url");
            JSONObject result = new JSONObject();
            if (TextUtils.isEmpty(url)) {
                result = new JSONObject();
                result.put("result", "error");
                result.put("data", "The URL parameter is empty.");
                if (fail != null) {
                    fail.invoke(result);
                }
            } else {
                Uri current = Uri.parse(url);
                String scheme = current.getScheme();
                if (!TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    try {
                        Intent intent = new Intent(NavigatorModule.CREATOR_ACTION, current);
                        intent.addCategory(NavigatorModule.CREATOR_CATEGORY);
                        // If no Activity matches the action, category and URI, startActivity
                        // throws ActivityNotFoundException, and the catch reports it through fail.
                        mWXSDKInstance.getContext().startActivity(intent);
                        result.put("result", "sucess");
                        if (success != null) {
                            success.invoke(result);
                        }
                    } catch (Throwable e) {
                        result.put("result", "error");
                        result.put("data", "Open page failed.");
                        if (fail != null) {
                            fail.invoke(result);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // The whole options object is serialised again so that push can read the url
                    // and any transition fields through JsParams.
                    push(options.toJSONString(), success);
                    if (success != null) {
                        success.invoke(result);
                    }
                }
            }
        }
    }

    @JSMethod(uiThread = true)
    public void close(JSONObject options, JSCallback success, JSCallback fail){
        JSONObject result = new JSONObject();
        // Only an Activity host can be finished; any other context reports "Close page failed."
        // through fail.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
            if(success != null){
                success.invoke(result);
            }
        }else {
            result.put("result", "error");
            result.put("data", "Close page failed.");
            if (fail != null) {
                fail.invoke(result);
            }
        }
    }

    /**
     * options is parsed as JsParams JSON. An empty string, an empty url or any exception ends with
     * success receiving "error", so this one callback carries both outcomes.
     */
    @JSMethod(uiThread = true)
    public void push(String options, JSCallback success) {

        if (!TextUtils.isEmpty(options)) {
            // A setter that returns true has handled the push completely, so no intent is built.
            if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().push(options)) {
                if (success != null) success.invoke("sucess");
                return;
            }
            try {
                LogUtil.debug("options" , "options " + options);
                JsParams jsParams = JSON.parseObject(options, JsParams.class);
                String urlString = jsParams.getUrl();

                if (!TextUtils.isEmpty(urlString)) {
                    Uri uri = Uri.parse(urlString);
                    String scheme = uri.getScheme();
                    Uri.Builder builder = uri.buildUpon();

                    // A URL without a scheme is treated as http, so it takes the in-app launcher
                    // branch below.
                    if (TextUtils.isEmpty(scheme)) {
                        builder.scheme("http");
                        scheme = "http";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    boolean isCreatorScheme = TextUtils.equals("creator", scheme);

                    // These schemes open inside the app's own launcher; any other scheme is handed
                    // to the system as a browsable view intent.
                    if (TextUtils.equals("wx", scheme)
                            || TextUtils.equals("http", scheme)
                            || TextUtils.equals("https", scheme)
                            || isCreatorScheme
                            || TextUtils.equals("file", scheme)
                            || TextUtils.equals("assets", scheme)) {
                        //first of all,rebuild schemeUrl
                        String url = builder.scheme(scheme).build().toString();
                        // The rebuilt URL, with its scheme filled in, replaces the original in
                        // jsParams before they are serialised into the extra.
                        jsParams.setUrl(url);

                        intent.putExtra("extra_launcher_app_data", JSON.toJSONString(jsParams));
                        intent.putExtra("appid", mWXSDKInstance.getAppId());
                        // launcher_type is 3 for creator URLs and 2 for every other in-app scheme.
                        intent.putExtra("launcher_type", isCreatorScheme ? 3 : 2);

                        if (isCreatorScheme) {
                            intent.putExtra("app_mini_pkg_name", uri.getHost());
                            // start MINI Creator in new Activity
                            intent.setClass(getActivity(), LauncherWelComeActivity.class);
                            getActivity().startActivity(intent);
                            return;
                        }
                        // The view id string is parsed as an int and looked up under the root
                        // component's host view. A non-numeric id throws NumberFormatException,
                        // which the outer catch turns into "error".
                        if(jsParams.getViewRef()!=null&&mWXSDKInstance!=null){
                            View view=mWXSDKInstance.getRootComponent().getHostView().findViewById(Integer.parseInt(jsParams.getViewId()));
                            // Shared-element transitions need API 21, so on older devices, or when
                            // no view matches the id, the intent carries no transition bundle.
                            if(view!=null&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(getActivity(),view,jsParams.getTransitionName()).toBundle();
                                intent.putExtra("transition", bundle);
                            }
                        }

                        LauncherManager.launch(getActivity(), intent, false);
                        if (success != null) success.invoke("sucess");
                        return;
                    } else {

                        // Clearing the component and selector leaves resolution to the data URI
                        // and the BROWSABLE category, so only Activities that accept browsable
                        // links for that scheme can open it.
                        intent.setData(uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        getActivity().startActivity(intent);
                        if (success != null) success.invoke("sucess");
                        return;
                    }
                }
            } catch (Exception e) {
                WXLogUtils.eTag(TAG, e);
                if (success != null) success.invoke("error");
                return;
            }
        }
        // Reached when options is empty or the parsed url is empty.
        if (success != null) success.invoke("error");
    }

    /**
     * Runs off the UI thread and only logs the options; the callback is never invoked.
     */
    @JSMethod(uiThread = false)
    public void launch(String options, JSCallback callback) throws JSONException{
        LogUtil.debug(TAG, "launch " + options);
    }

    /**
     * Without a setter that handles the pop, an Activity host first reports success and hides the
     * soft keyboard if it is showing. It then calls onBackPressed, so the Activity's own back
     * handling decides whether it finishes. A non-Activity host gets no callback.
     */
    @JSMethod(uiThread = true)
    public void pop(String options, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().pop(options)) {
            if (callback != null) callback.invoke("sucess");
            return;
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (callback != null) callback.invoke("sucess");
            if (KeyboardUtil.isKeyBoardShow(((Activity) mWXSDKInstance.getContext()))) {
                KeyboardUtil.hideKeyboard((Activity) mWXSDKInstance.getContext());
            }
            ((Activity) mWXSDKInstance.getContext()).onBackPressed();
        }
    }

    /**
     * enterId and exitId are anim resource names looked up in the host package. getIdentifier
     * returns 0 for an unknown name, and overridePendingTransition treats 0 as no animation for
     * that side.
     */
    @JSMethod(uiThread = true)
    public void popAnimation(String options, JSCallback callback,String enterId,String exitId) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().pop(options)) {
            if (callback != null) callback.invoke("sucess");
            return;
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (callback != null) callback.invoke("sucess");
            Activity mActivity=(Activity)mWXSDKInstance.getContext();
            int enterResID =  mActivity.getResources().getIdentifier(enterId, "anim", mActivity.getPackageName());
            int exitResID = mActivity.getResources().getIdentifier(exitId, "anim", mActivity.getPackageName());
            // overridePendingTransition comes right after finish so that its animations apply to
            // this exit.
            mActivity.finish();
            ((Activity) mWXSDKInstance.getContext()).overridePendingTransition(enterResID, exitResID);
        }
    }

    /**
     * Empty options fail without consulting the setter; success needs a setter that exists and
     * accepts the options.
     */
    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String options, JSCallback callback) {
        if (!TextUtils.isEmpty(options)) {
            if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarRightItem(options)) {
                if (callback != null) callback.invoke("sucess");
                return;
            }
        }
        if (callback != null) callback.invoke("error");
    }

    /**
     * Unlike the set methods, clear passes options on even when they are empty, so only a missing
     * or refusing setter yields "error".
     */
    @JSMethod(uiThread = true)
    public void clearNavBarRightItem(String options, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarRightItem(options)) {
            if (callback != null) callback.invoke("sucess");
            return;
        }
        if (callback != null) callback.invoke("error");
    }

    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String options, JSCallback callback) {
        if (!TextUtils.isEmpty(options)) {
            if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarLeftItem(options)) {
                if (callback != null) callback.invoke("sucess");
                return;
            }
        }
        if (callback != null) callback.invoke("error");
    }

    @JSMethod(uiThread = true)
    public void clearNavBarLeftItem(String options, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarLeftItem(options)) {
            if (callback != null) callback.invoke("sucess");
            return;
        }
        if (callback != null) callback.invoke("error");
    }

    @JSMethod(uiThread = true)
    public void setNavBarMoreItem(String options, JSCallback callback) {
        if (!TextUtils.isEmpty(options)) {
            if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarMoreItem(options)) {
                if (callback != null) callback.invoke("sucess");
                return;
            }
        }
        if (callback != null) callback.invoke("error");
    }

    @JSMethod(uiThread = true)
    public void clearNavBarMoreItem(String options, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarMoreItem(options)) {
            if (callback != null) callback.invoke("sucess");
            return;
        }
        if (callback != null) callback.invoke("error");
    }

    /**
     * An empty title fails at once; otherwise only a setter that accepts the title gives success.
     */
    @JSMethod(uiThread = true)
    public void setNavBarTitle(String title, JSCallback callback) {
        if (!TextUtils.isEmpty(title)) {
            if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarTitle(title)) {
                if (callback != null) callback.invoke("sucess");
                return;
            }
        }
        if (callback != null) callback.invoke("error");
    }

    /**
     * Here the callback arrives as a callback id string. It is answered exactly once through
     * WXBridgeManager for this instance, with "sucess" or "error".
     */
    @JSMethod
    public void setNavBarHidden(String options, String callback) {

        String extr = "error";
        try {
            JSONObject jsonObject = JSON.parseObject(options);
            // hidden must be 0 (show) or 1 (hide); a missing key, an options string that parses to
            // null, or any other number leaves the result "error".
            Integer hideExtr = jsonObject == null ? null : jsonObject.getInteger("hidden");
            if (hideExtr != null && changeVisibilityOfActionBar(mWXSDKInstance.getContext(), hideExtr)) {
                extr = "sucess";
            }

        } catch (com.alibaba.fastjson.JSONException e) {
            // Malformed JSON is only logged; the callback below still reports "error".
            WXLogUtils.e(TAG, WXLogUtils.getStackTrace(e));
        }
        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callback, extr);
    }


    @Override
    public void dispose() {

    }

    /**
     * Returns true only when the host has an action bar and isShow is 0 or 1. An AppCompatActivity
     * exposes its bar through getSupportActionBar, while a plain Activity uses getActionBar.
     */
    private boolean changeVisibilityOfActionBar(Context context, int isShow) {
        boolean result = false;
        boolean hasAppCompatActivity = false;
        try {
            // Probing the class by name lets the && below skip the AppCompatActivity instanceof
            // when the support library is absent at run time.
            Class.forName("android.support.v7.app.AppCompatActivity");
            hasAppCompatActivity = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (hasAppCompatActivity && mWXSDKInstance.getContext() instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) mWXSDKInstance.getContext()).getSupportActionBar();
            if (actionBar != null) {
                switch (isShow) {
                    case 0:
                        actionBar.show();
                        result = true;
                        break;
                    case 1:
                        actionBar.hide();
                        result = true;
                        break;
                }
            }
        } else if (mWXSDKInstance.getContext() instanceof Activity) {
            android.app.ActionBar actionBar = ((Activity) mWXSDKInstance.getContext()).getActionBar();
            if (actionBar != null) {
                switch (isShow) {
                    case 0:
                        actionBar.show();
                        result = true;
                        break;
                    case 1:
                        actionBar.hide();
                        result = true;
                        break;
                }
            }
        }

        return result;
    }
}
