/*
 * Exposes native features to Weex JavaScript pages through the Weex bridge, covering ID-card
 * photos and text, account data, shortcuts, notifications, settings, order history and app
 * versions. Each `@JSMethod` hands its work to singletons or utility classes and keeps no state of
 * its own. Methods marked `uiThread = false` return their value straight to the calling script,
 * while the others run on the UI thread. Several methods cast the instance's UI context to
 * `Activity`, so the page must be hosted in one. The generic `invoke` entry reads a "method" key
 * and dispatches to private helpers that fill one shared result map and return 1 or 0. It then
 * stores that number as "success" and calls back once, except for `getUserToken`, which answers
 * the callback itself.
 */
package com.alnovia.weexmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.auth.IdCardPhotoPicker;
import com.alnovia.auth.IdNumberChecker;
import com.alnovia.auth.Logger;
import com.alnovia.auth.UserInfoUploader;
import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.account.OperatorType;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.softsim.AbnormalSimList;
import com.alnovia.roamingpay.wrapper.SystemPropertyReader;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.ui.weexui.SuitesMenuPayHelper;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.PrefsManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper.GlobalSettings;
import com.alnovia.roamingpay.util.SettingsHelper.SecureSettings;
import com.alnovia.roamingpay.util.ShortcutUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The only field is the constant `TAG`, so every call reads fresh state from the singletons it
 * uses, and nothing carries over between calls except through `mWXSDKInstance` inherited from
 * `WXModule`.
 */
public class WXModuleInterface extends WXModule {

    private static final String TAG = "WXModuleInterface";


    @JSMethod
    public void payForSuite(Map<String, String> params) {
        // The parameter map from the script is forwarded unchanged, and the hosting context must
        // be an `Activity` for the cast to hold.
        SuitesMenuPayHelper.getInstance().payForSuite((Activity) mWXSDKInstance.getUIContext(),params);
    }

    @JSMethod
    public void chooseCropImage(int type, int captureWidth, int pickWidth, JSCallback callback) {
        Logger.logDebugIfEnabled(TAG, "chooseCropImage(), type: " + type + ", " + captureWidth + " - " + pickWidth);
        // The numeric arguments are turned into strings because the picker takes the same string
        // map that `getIdCardPhoto` receives directly from script.
        Map<String, String> params = new HashMap<>();
        params.put("photoType", type + "");
        params.put("cropWidth", captureWidth + "");
        params.put("captureWidth", pickWidth + "");
        // A new picker is bound to the current `Activity` on every call, and the script's callback
        // is handed to it to receive the photo result.
        IdCardPhotoPicker picker = new IdCardPhotoPicker((Activity) mWXSDKInstance.getUIContext());
        picker.getPhoto(params, callback);
    }

    @JSMethod
    public void getIdCardPhoto(Map<String, String> params, JSCallback callback) {
        Logger.logDebugIfEnabled(TAG, "getIdCardPhoto() " + params);
        IdCardPhotoPicker picker = new IdCardPhotoPicker((Activity) mWXSDKInstance.getUIContext());
        picker.getPhoto(params, callback);
    }

    @JSMethod
    public void viewIdCardPhoto(int type) {
        IdCardInfoStore infoStore = IdCardInfoStore.getInstance();
        // The photo type is the same key that `getIdCardPhotoUri` reads and that
        // `hasAnyIdCardInfo` checks with 1 and 2.
        Uri uri = infoStore.getPhotoUri(type);
        if (uri != null) {
            Logger.logDebugIfEnabled(TAG, "viewIdCardPhoto(), uri: " + uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            RoamingPayUtils.startActivitySafely(mWXSDKInstance.getUIContext(), intent);
        } else {
            Logger.logInfo(TAG, "viewIdCardPhoto(), no uri");
        }
    }


    @JSMethod(uiThread = true)
    public void createOrRemoveShotCut(boolean atInstallOrClick) {

        ShortcutUtils.setShortcutEnabled(atInstallOrClick);
    }


    /**
     * 主要给 weex 界面use
     */
    @JSMethod(uiThread = false)
    public boolean isShortCutExist() {
        // The application context is used here, so the answer does not depend on which `Activity`
        // hosts the page.
        boolean hasShortcut = ShortcutUtils.isEntranceEnabled(FlymeEnvironment.getAppContext());
        log("isShortCutExist hasShortcut " + hasShortcut);
        return hasShortcut;
    }

    @JSMethod(uiThread = false)
    public boolean isForeground() {
        boolean foreground = UiUtils.isAppForeground();
        log("isForeground() " + foreground);
        return foreground;
    }


    @JSMethod(uiThread = false)
    public String getIdCardName() {
        String name = IdCardInfoStore.getInstance().getName();
        // Only the masked value reaches the debug log, while the full name is returned to the
        // script.
        log("getIdCardName() " + Logger.maskValue(name));
        return name;
    }

    @JSMethod(uiThread = false)
    public String getIdCardId() {
        String number = IdCardInfoStore.getInstance().getIdNumber();
        // As with the name, the log gets a masked value and the caller gets the full ID number.
        log("getIdCardId() " + Logger.maskValue(number));
        return number;
    }

    @JSMethod(uiThread = false)
    public String getAuthedPhoneNumber() {
        String phoneNumber = FlymeEnvironment.getInstance().getPhone();
        log("getAuthedPhoneNumber() " + Logger.maskValue(phoneNumber));
        return phoneNumber;
    }

    @JSMethod(uiThread = false)
    public String getIdCardPhotoUri(int type) {
        IdCardInfoStore infoStore = IdCardInfoStore.getInstance();
        Uri uri = infoStore.getPhotoUri(type);
        log("getIdCardPhotoUri(" + type + ") " + uri);
        // A missing photo maps to an empty string, so the script always receives a string and
        // never null.
        return uri != null ? uri.toString() : "";
    }

    @JSMethod(uiThread = false)
    public boolean hasAnyIdCardInfo() {
        // Checks stop at the first item present, in this order: photo 1, photo 2, ID number, then
        // name. Empty strings count as absent. For example, with no photos, an empty number and a
        // name of "A", the result is true because of the name.
        IdCardInfoStore infoStore = IdCardInfoStore.getInstance();
        Uri uri1 = infoStore.getPhotoUri(1);
        if (uri1 != null) {
            return true;
        }
        uri1 = infoStore.getPhotoUri(2);
        if (uri1 != null) {
            return true;
        }

        String number = infoStore.getIdNumber();
        if (!TextUtils.isEmpty(number)) {
            return true;
        }

        String name = infoStore.getName();
        if (!TextUtils.isEmpty(name)) {
            return true;
        }

        return false;
    }

    @JSMethod(uiThread = true)
    public void setIdCardInfo(int type, String info) {
        IdCardInfoStore.getInstance().setIdCardInfo(type, info);
    }

    @JSMethod(uiThread = true)
    public void clearIdCardInfo(int type) {
        log("clearIdCardInfo() " + type);
        // The type is passed to the store unchanged, and the clear is logged before it runs.
        IdCardInfoStore.getInstance().clearIdCardInfo(type);
    }

    @JSMethod(uiThread = true)
    public void updateNotification(int type, String extra, String title
        , String text, String action, String data) {
        Logger.logDebugIfEnabled(TAG, "updateNotification(), content: " + title);
        // Only the title is logged, and all six arguments go to the notification manager
        // unchanged.
        NotificationMgr.getInstance().updateCustomNotification(type, extra, title, text, action, data);
    }

    @JSMethod(uiThread = true)
    public void checkAppUpgradeManual(JSCallback callback) {
        // The script's callback goes to the update check, which reports the result through it, and
        // the host context is cast to `Activity`.
        RoamingPayUtils.checkAppUpdateManual((Activity) mWXSDKInstance.getUIContext(), callback);
    }

    private void log(String log) {
        // All module logging goes through the debug-gated logger, so these lines appear only when
        // debug logging is enabled there.
        Logger.logDebugIfEnabled(TAG, log);
    }

    @JSMethod(uiThread = true)
    public void uploadUserInfoWithData(String isBindSimcard, String simcard
        , String subType, String subTypeText, String bdata, String name, JSCallback callback) {

        // The first three strings go to the uploader as they are, while the next three are each
        // parsed with `Uri.parse` before upload.
        UserInfoUploader.upload(isBindSimcard, simcard, subType,
            Uri.parse(subTypeText), Uri.parse(bdata), Uri.parse(name), callback);
    }

    @JSMethod(uiThread = false)
    public boolean checkIdNumberValid(String number) {
        // The result depends only on the number passed in, because a new checker is built for each
        // call.
        IdNumberChecker checker = new IdNumberChecker(number);
        return checker.isValid();
    }

    @JSMethod(uiThread = true)
    public void setJsPath(int flag, String path, int version) {
        // The flag, path and version are forwarded unchanged to the page-path registry.
        JsPageManager.setPagePath(flag, path, version);
    }


    @JSMethod(uiThread = true)
    public void setAbnormalImsiCheckRule(Map<String,String> param) {
        // The script's rule map is passed straight to `AbnormalSimList.applyCheckRule`.
        AbnormalSimList.applyCheckRule(param);
    }

    @JSMethod(uiThread = true)
    public void setCurrentVersion(int featureFlag){
        // The whole integer replaces the feature flags in one call, passed as
        // `FeatureFlags.setFlags` receives it.
        FeatureFlags.setFlags(featureFlag);
    }

    @JSMethod(uiThread = true)
    public void setEntranceStrs(String entranceTv,String despTv){
        // Both labels are written to global settings only when the app context exists, and
        // otherwise the call does nothing.
        Context context = FlymeEnvironment.getAppContext();
        if(context != null){
            ContentResolver contentResolver = context.getContentResolver();
            GlobalSettings.putString(contentResolver, "flyme_rp_app_name",entranceTv);
            GlobalSettings.putString(contentResolver, "flyme_rp_app_desp",despTv);
        }
    }

    @JSMethod(uiThread = true)
    public void setProductNames(String homeName, String roamingName){
        Context context = FlymeEnvironment.getAppContext();
        if(context != null){
            ContentResolver resolver = context.getContentResolver();
            // Each label is written only if it is non-empty, so an empty or null name leaves the
            // value stored before it in place.
            if(!TextUtils.isEmpty(roamingName))
                SecureSettings.putString(resolver , "label_softsim_roaming", roamingName);
            if(!TextUtils.isEmpty(homeName))
                SecureSettings.putString(resolver , "label_softsim_home", homeName);
        }
    }

    @JSMethod(uiThread = true)
    public void showHistoryOrders(){
        Context context = FlymeEnvironment.getAppContext();
        if(context != null){
            // The default page intent is built for a fixed page id and started from the
            // application context rather than the page's `Activity`.
            Intent intent = WeexUiRender.createDefaultPageIntent(context, 7);
            RoamingPayUtils.startActivitySafely(context,intent);
        }
    }

    @JSMethod(uiThread = true)
    public void showOrders(){
        Context context = FlymeEnvironment.getAppContext();
        if(context != null){
            // Without an app context nothing is launched.
            RootActivity.launch(context);
        }
    }

    @JSMethod(uiThread = false)
    public int checkRegionSupport(){
        // When the setting is unset, the default is 3, which has bits 1 and 2 set.
        int supportMode = GlobalSettings.getInt(FlymeEnvironment.getAppContext().getContentResolver()
                , "rp_enabled_component",
                3);

        /*
        * 未安装对应 cos 时去掉该组件
        * */
        if ((supportMode & 2) == 2) {
            if (!RoamingPayUtils.isCosInstalled(1)) {
                // Subtracting 2 clears that bit only because the check above proved it was set.
                // For example, 3 becomes 1 when COS type 1 is not installed, and bit 1 is left
                // untouched.
                supportMode -= 2;
            }
        }

        // With tester mode and the debug preference both on, the result is forced to 3, overriding
        // both the stored setting and the install check.
        if(DebugHelper.rpTesterEnabled && PrefsManager.getDefault().getBoolean("debug_enable_home", false)){
            supportMode = 3;
        }
        log("checkRegionSupport supportMode="+supportMode);
        return supportMode;
    }

    @JSMethod(uiThread = false)
    public void getUserInfo(JSCallback callback){
        String photoUrl = FlymeEnvironment.getInstance().getIcon();
        String nikeName = FlymeEnvironment.getInstance().getNickname();
        String phone = FlymeEnvironment.getInstance().getPhone();
        // Both the icon and the nickname must be present for a map to be returned. A missing phone
        // becomes an empty string, and the uid is always added.
        if(TextUtils.isEmpty(photoUrl) || TextUtils.isEmpty(nikeName)){
            callback.invoke(null);
        }else{
            java.util.Map<String,Object> map = new java.util.HashMap<>();
            map.put("icon",photoUrl);
            map.put("nickname",nikeName);
            map.put("uid", FlymeAccountHelper.getUid());
            map.put("phonenumber",phone!=null ? phone : "");
            callback.invoke(map);
        }
    }

    @JSMethod(uiThread = true)
    public void supportsIot(){
        Logger.logDebugIfEnabled(TAG, "supportsIot...");
    }

    @JSMethod(uiThread = false)
    public boolean supportShortcut(){
        // The result is the inverse of what the desk-entrance manager reports for the hosting
        // context.
        return !ShortcutUtils.DeskEntranceMgr.isEnabled(mWXSDKInstance.getUIContext());
    }


    @JSMethod(uiThread = false)
    public String getAppVersionName(String packageName){
        try {
            PackageManager pm = mWXSDKInstance.getUIContext().getPackageManager();
            // If the package is not installed, `getPackageInfo` throws, and the catch below turns
            // that into an empty string.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if(packageInfo != null){
                String versionName = packageInfo.versionName;
                // In tester mode, each further package that is found appends a space, a label and
                // its own version name to the main version string. A package that is not found
                // throws into the same catch.
                if(DebugHelper.rpTesterEnabled){
                    packageInfo = pm.getPackageInfo("com.cainfoharbor.esim.service.control",0);
                    if(packageInfo != null){
                        versionName += " CaihCOS>";
                        versionName += packageInfo.versionName;
                    }
                    packageInfo = pm.getPackageInfo("com.alnovia.virtual.softsim",0);
                    if(packageInfo != null){
                        versionName += " COS>";
                        versionName += packageInfo.versionName;
                    }
                    packageInfo = pm.getPackageInfo("com.android.flyme.bridge.softsim",0);
                    if(packageInfo != null){
                        versionName += " Bridge>";
                        versionName += packageInfo.versionName;
                    }
                }
                Logger.logVerboseIfEnabled(TAG, "getAppVersionName: "+packageName);
                return versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JSMethod(uiThread = false)
    public void invoke(Map<String,String> args, JSCallback callback) {

        // This map is shared: helpers either fill it and return 1 or 0, or, for the token case,
        // complete it and invoke the callback on their own.
        Map<String, Object> result = new HashMap<>();
        String method = null;
        if(args!=null){
            method = args.get("method");
        }
        Logger.logDebugIfEnabled(TAG, "invoke " + method + " " + args);
        // The value stays 0 for a null map, an empty method or an unknown method, so the script
        // still gets back a map with success set to 0.
        int success = 0;
        if(!TextUtils.isEmpty(method)){
            switch (method){
                case "getDeviceInfo":
                    success = getDeviceInfo(result);
                    break;
                case "getScreenPx":
                    success = getScreenPx(result);
                    break;
                case "setValue":

                    success = setValue(args);
                    break;
                case "getValue":
                    success = getValue(args, result);
                    break;
                case "getUserToken":
                    // The token helper may answer later from a listener and always invokes the
                    // callback itself, so returning here prevents a second callback.
                    getUserToken(result, callback);
                    /*因为 getUserToken 成功失败都会callback，所以 不走后面 的出口统一invoke*/
                    return;
                case "getAppVersion":
                    success = getAppVersion(args, result);
                    break;
                case "startRechargePage":
                    success = startRechargePage(args);
                    break;
                case "hasOrders":
                    success = hasOrders(args, result);
                    break;
            }
        }
        // Any "success" key a helper put into the map is overwritten here by the helper's return
        // value.
        result.put("success",success);
        if(callback!=null)
            callback.invoke(result);

    }

    /*method: hasOrders   type: home  subType  status: 1 2 3 */
    private int hasOrders(Map<String,String> param, Map<String, Object> result) {
        if(param == null)
            return 0;

        boolean hasOrders = false;
        boolean isHome = "home".equals(param.get("type"));
        if(isHome){
            int subType = 2;
            String status = param.get("status");
            String subTypestr = param.get("subType");
            if(!TextUtils.isEmpty(subTypestr)){
                subType = Integer.parseInt(subTypestr);
            }
            if(status != null){
                switch (status){
                    case "1":
                        hasOrders = HistoryOrderManager.getOverseas().hasActiveOrderOfType(subType);
                        break;
                    case "2":
                        hasOrders = HistoryOrderManager.getOverseas().hasInactiveOrderOfType(subType);
                        break;
                    case "3":
                        hasOrders = HistoryOrderManager.getOverseas().hasOrderOfType(subType);
                        break;
                }
            }
        }else{
            String status = param.get("status");
            if(status != null){
                switch (status){
                    case "1":
                        hasOrders = HistoryOrderManager.getMain().hasUnfinishedOrder();
                        break;
                    case "2":
                        hasOrders = HistoryOrderManager.getMain().hasInactiveOrder();
                        break;
                    case "3":
                        hasOrders = !HistoryOrderManager.getMain().isEmpty();
                        break;
                }
            }
        }

        result.put("hasOrders", hasOrders);
        return 1;
    }

    /*method: startRechargePage page: flow  channel*/
    private int startRechargePage(Map<String, String> param) {
        if(param == null)
            return 0;
        String channel = param.get("channel");
        Context ctx = mWXSDKInstance.getUIContext();
        if(ctx == null || !(ctx instanceof Activity))
            return 0;

        Activity ac = (Activity) mWXSDKInstance.getUIContext();
        boolean isFlow = "flow".equals(param.get("page"));
        if(isFlow)
            RoamingPayUtils.startRechargeFlowPage(ac,channel);
        else
            RoamingPayUtils.startRechargeTelPage(ac,channel);
        return 1;
    }

    /*method: setValue; to: prefs settings ; prefsName: xxx ; key : xx ; value: xx */
    private int setValue(Map<String, String> param) {
        if(param == null)
            return 0;
        if("settings".equals(param.get("to"))){
            Context context = FlymeEnvironment.getAppContext();
            GlobalSettings.putString(context.getContentResolver(),
                    param.get("key"),param.get("value"));
        }else{
            String prefsName = param.get("prefsName");
            if(!TextUtils.isEmpty(prefsName))
                PrefsManager.get(prefsName).putString(param.get("key"), param.get("value"));
            else
                PrefsManager.getDefault().putString(param.get("key"), param.get("value"));
        }

        return 1;
    }


    /*method: getValue; from: prefs settings property ; prefsName: xxx ; key : xx*/
    private int getValue(Map<String, String> param, Map<String, Object> result) {
        if(param == null)
            return 0;
        String value;
        if("settings".equals(param.get("from"))){
            Context context = FlymeEnvironment.getAppContext();
            value = GlobalSettings.getString(context.getContentResolver(),param.get("key"));
        }else if("property".equals(param.get("from"))){
            value = SystemPropertyReader.getSystemProperty(param.get("key"));
        }
        else{
            String prefsName = param.get("prefsName");
            if(!TextUtils.isEmpty(prefsName))
                value = PrefsManager.get(prefsName).getString(param.get("key"),"");
            else
                value = PrefsManager.getDefault().getString(param.get("key"),"");
        }
        result.put("value",value);

        return 1;
    }


    /*method: getUserToken*/
    private void getUserToken(final Map<String, Object> result, final JSCallback callback) {
        boolean hasToken = FlymeEnvironment.hasToken();
        if(hasToken){

            FlymeEnvironment.getInstance().requestToken(new FlymeEnvironment.FlymeTokenListener(true){
                @Override
                public void onTokenSuccess(String token) {
                    // An empty token counts as failure, yet "login" stays 1, and "data" is added
                    // only when a token was received.
                    boolean hasData = !TextUtils.isEmpty(token);
                    result.put("login",1);
                    result.put("success",hasData ? 1 : 0);
                    if(hasData)
                        result.put("data",token);
                    if(callback != null){
                        callback.invoke(result);
                    }
                }

                @Override
                public void onTokenError(String errorMsg) {
                    // On a token error, the result still marks the user as logged in so the script
                    // can tell it apart from a logged-out user.
                    result.put("success",0);
                    result.put("login",1);
                    if(callback != null)
                        callback.invoke(result);
                }
            });
        }else{
            boolean loggedIn = FlymeEnvironment.isLoggedIn();
            if(loggedIn){
                result.put("success",0);
                result.put("login",1);
                if(callback != null)
                    callback.invoke(result);
            }else{
                result.put("success",0);
                result.put("login",0);
                if(callback != null)
                    callback.invoke(result);
            }
        }
    }

    /*method: getAppVersion   pkg: packageName*/
    private int getAppVersion(Map<String, String> param, Map<String, Object> result) {
        if(param == null)
            return 0;
        try{
            String pkg = param.get("pkg");

            // An empty or missing "pkg" falls back to the app's own package name.
            if(TextUtils.isEmpty(pkg))
                pkg = "com.alnovia.roamingpay";

            PackageManager pm = mWXSDKInstance.getUIContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkg,0);
            // Both fields are filled only after a successful lookup. A lookup failure lands in the
            // catch and returns 0 with neither field set.
            result.put("versionCode", packageInfo.versionCode);
            result.put("versionName", packageInfo.versionName);

            return 1;
        }catch(Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /*method: getDeviceInfo*/
    private int getDeviceInfo(Map<String, Object> result) {
        // This helper always returns 1, and each field is whatever its source reports, read on
        // every call with nothing cached.
        result.put("deviceModel", RoamingPayUtils.getDeviceModel());
        result.put("appVersion", RoamingPayUtils.getAppVersion());
        result.put("osVersion", RoamingPayUtils.getAndroidVersion());
        result.put("systemId", SystemPropertyReader.getSystemProperty("ro.build.display.id"));
        result.put("insideId", SystemPropertyReader.getSystemProperty("ro.build.inside.id"));
        result.put("buildType", SystemPropertyReader.getSystemProperty("ro.build.type"));
        result.put("buildBranch", SystemPropertyReader.getSystemProperty("ro.meizu.build.branch"));
        result.put("customizedOp", OperatorType.getOperatorCode());
        return 1;
    }

    /*method: getScreenPx*/
    private int getScreenPx(Map<String, Object> result) {

        Activity activity = (Activity) mWXSDKInstance.getUIContext();
        if (activity != null) {
            // The size starts at 0 by 0 and is filled in place by the display. A null pointer
            // anywhere along the window-manager chain gives 0 with no width or height set.
            Point size = new Point(0, 0);
            try {
                WindowManager wm = activity.getWindowManager();
                wm.getDefaultDisplay().getSize(size);

                result.put("width",size.x);
                result.put("height",size.y);
                return 1;
            } catch (NullPointerException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public void onActivityDestroy() {
        // The module holds no resources, so teardown only logs this instance.
        log("onActivityDestroy " + this);
    }
}
