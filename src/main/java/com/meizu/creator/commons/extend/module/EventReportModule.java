/*
 * Forwards tracking events from Weex script to the TrackManager singleton, tagging each event with
 * details of the current Weex instance. eventReport and both eventReportToApp overloads share one
 * enrichment step. They resolve the mini-app package name, falling back to the host package name,
 * then write six fixed keys into the properties map before reporting. onPageCreateReport records
 * the caller's package and page name on the instance and forwards the map as given. onPageCreate
 * builds its own map with a creation timestamp.
 */
package com.meizu.creator.commons.extend.module;

import android.text.TextUtils;

import com.meizu.creator.commons.track.TrackManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class EventReportModule extends WXModule {

    /**
     * 上传事件到creator
     */
    @JSMethod(uiThread = false)
    public void eventReport(String eventName, Map<String, String> eventProperties) {
        // An empty or null event name drops the event silently.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // 获取当前小程序包名，此包名不一定是小程序的真实包名，比如creatorDemo，此包名为creatorDemo的包名
        String appId = mWXSDKInstance.getAppId();
        String currentPkgName = mWXSDKInstance.getContext().getPackageName();
        String creatorUrl = mWXSDKInstance.getBundleUrl();

        // 获取小程序的真实包名，如果没有特殊指定，就等于当前currentPkgName
        String miniAppPkgName = mWXSDKInstance.getMeizuAppPkgName();
        String miniAppInfo = mWXSDKInstance.getMeizuAppInfo();
        // A null map is replaced by a new one; a non-null map is changed in place, and any caller
        // values under the six keys below are overwritten.
        if (eventProperties == null) {
            eventProperties = new HashMap<>();
        }
        // For example, when the instance names no mini-app package, target and miniAppPkgName both
        // carry the host package name.
        if (TextUtils.isEmpty(miniAppPkgName)) {
            miniAppPkgName = currentPkgName;
        }
        eventProperties.put("appId", appId);
        eventProperties.put("target", currentPkgName);
        eventProperties.put("creatorUrl", creatorUrl);
        eventProperties.put("appPackageName", currentPkgName);
        eventProperties.put("miniAppPkgName", miniAppPkgName);
        eventProperties.put("appInfo", miniAppInfo);
        // Reported under the resolved mini-app package name, not under any caller-chosen target.
        TrackManager.getInstance().reportEventForWeexModule(eventName, miniAppPkgName, eventProperties);

    }

    /**
     * 上传统计事件数据至小程序
     * @param eventName 事件名称
     * @param targetPkgName 目标包名
     * @param eventProperties 事件数据
     */
    @JSMethod(uiThread = false)
    public void eventReportToApp(String eventName, String targetPkgName, Map<String, String> eventProperties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // 获取当前小程序包名，此包名不一定是小程序的真实包名，比如creatorDemo，此包名为creatorDemo的包名
        String appId = mWXSDKInstance.getAppId();
        String currentPkgName = mWXSDKInstance.getContext().getPackageName();
        String creatorUrl = mWXSDKInstance.getBundleUrl();

        // 获取小程序的真实包名，如果没有特殊指定，就等于当前currentPkgName
        String miniAppPkgName = mWXSDKInstance.getMeizuAppPkgName();
        String miniAppInfo = mWXSDKInstance.getMeizuAppInfo();
        if (eventProperties == null) {
            eventProperties = new HashMap<>();
        }
        if (TextUtils.isEmpty(miniAppPkgName)) {
            miniAppPkgName = currentPkgName;
        }
        eventProperties.put("appId", appId);
        eventProperties.put("target", currentPkgName);
        eventProperties.put("creatorUrl", creatorUrl);
        eventProperties.put("appPackageName", currentPkgName);
        eventProperties.put("miniAppPkgName", miniAppPkgName);
        eventProperties.put("appInfo", miniAppInfo);
        // Unlike eventReport, the caller's targetPkgName is passed through unchanged and is not
        // checked for emptiness.
        TrackManager.getInstance().reportEventForWeexToApp(eventName, targetPkgName,eventProperties);

    }

    /**
     * 上传数据至小程序能力（单独封装出来，主要用于AppEvent，BusinessEvent事件）
     * @param eventName 事件名称
     * @param targetPkgName 目标包名
     * @param eventType appEvent or BusinessEvent
     * @param eventProperties 事件数据
     */
    @JSMethod(uiThread = false)
    public void eventReportToApp(String eventName, String targetPkgName, String eventType, Map<String, String> eventProperties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // 获取当前小程序包名，此包名不一定是小程序的真实包名，比如creatorDemo，此包名为creatorDemo的包名
        String appId = mWXSDKInstance.getAppId();
        String currentPkgName = mWXSDKInstance.getContext().getPackageName();
        String creatorUrl = mWXSDKInstance.getBundleUrl();

        // 获取小程序的真实包名，如果没有特殊指定，就等于当前currentPkgName
        String miniAppPkgName = mWXSDKInstance.getMeizuAppPkgName();
        String miniAppInfo = mWXSDKInstance.getMeizuAppInfo();
        if (eventProperties == null) {
            eventProperties = new HashMap<>();
        }
        if (TextUtils.isEmpty(miniAppPkgName)) {
            miniAppPkgName = currentPkgName;
        }
        eventProperties.put("appId", appId);
        eventProperties.put("target", currentPkgName);
        eventProperties.put("creatorUrl", creatorUrl);
        eventProperties.put("appPackageName", currentPkgName);
        eventProperties.put("miniAppPkgName", miniAppPkgName);
        eventProperties.put("appInfo", miniAppInfo);
        // Same enrichment as the three-argument overload; the extra eventType is forwarded
        // alongside the target.
        TrackManager.getInstance().reportEventForWeexToApp(eventName, targetPkgName,eventType,eventProperties);
    }

    /**
     * 统计曝光事件
     */
    @JSMethod(uiThread = false)
    public void onPageCreateReport(Map<String, String> eventProperties) {
        // Unlike the methods above, no instance keys are added here; the caller's map is sent as
        // given.
        if (eventProperties == null) {
            eventProperties = new HashMap<>();
        }
        // When present, the "package" and "pageName" entries are stored on the Weex instance; a
        // missing key leaves the earlier value in place.
        String ref = eventProperties.get("package");
        String tttPageName = eventProperties.get("pageName");
        if (ref != null) {
            mWXSDKInstance.setmPackageName(ref);
        }

        if (tttPageName != null) {
            mWXSDKInstance.setmPageName(tttPageName);
        }
        // The event is named "onPageStart" and is reported under ref, which is null when the map
        // has no "package" entry.
        TrackManager.getInstance().reportEventForWeexModule("onPageStart", ref, eventProperties);
    }

    /**
     * 统计曝光事件
     */
    @JSMethod(uiThread = false)
    public void onPageCreate() {
        String appId = mWXSDKInstance.getAppId();
        String currentPkgName = mWXSDKInstance.getContext().getPackageName();
        String creatorUrl = mWXSDKInstance.getBundleUrl();
        String miniAppPkgName = mWXSDKInstance.getMeizuAppPkgName();
        String miniAppInfo = mWXSDKInstance.getMeizuAppInfo();

        if (TextUtils.isEmpty(miniAppPkgName)) {
            miniAppPkgName = currentPkgName;
        }

        // A fresh map is built on every call, so no caller data is mixed in.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("appId", appId);
        eventProperties.put("target", currentPkgName);
        eventProperties.put("creatorUrl", creatorUrl);
        // Here appPackageName holds the resolved mini-app package, whereas the other methods store
        // the host package; no miniAppPkgName key is written.
        eventProperties.put("appPackageName", miniAppPkgName);
        eventProperties.put("appInfo", miniAppInfo);
        // The creation time is sent as a decimal string of epoch milliseconds.
        eventProperties.put("onCreateTime", System.currentTimeMillis() + "");
        TrackManager.getInstance().reportEventForWeexModule("OnPageCreate", miniAppPkgName, eventProperties);
    }

}
