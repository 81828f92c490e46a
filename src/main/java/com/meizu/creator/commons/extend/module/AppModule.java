/*
 * Exposes package queries to Weex script, each run off the UI thread. Every method except
 * getPkgName reads the Context from the current Weex instance at call time. It then passes that
 * Context and the given package or service name to an AppUtils helper and returns the helper's
 * result unchanged. No state is kept between calls, so the methods can be called in any order.
 */
package com.meizu.creator.commons.extend.module;

import com.meizu.creator.commons.utils.AppUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class AppModule extends WXModule {

    @JSMethod(uiThread = false)
    public boolean appIsInstall(String pkgName) {
        return AppUtils.isAppInstalled(mWXSDKInstance.getContext(), pkgName);
    }

    @JSMethod(uiThread = false)
    public String getAppVersionName(String pkgName) {
        return AppUtils.getVersionNameByPackageName(mWXSDKInstance.getContext(), pkgName);
    }

    @JSMethod(uiThread = false)
    public int getAppVersionCode(String pkgName) {
        return AppUtils.getVersionCodeByPackageName(mWXSDKInstance.getContext(), pkgName);
    }

    @JSMethod(uiThread = false)
    public boolean isSystemApplication(String pkgName) {
        return AppUtils.isSystemApplication(mWXSDKInstance.getContext(), pkgName);
    }

    @JSMethod(uiThread = false)
    public boolean isInstallFromMeizuStore(String targetPkgName) {
        return AppUtils.isInstallByMeizuStore(mWXSDKInstance.getContext(), targetPkgName);
    }

    @JSMethod(uiThread = false)
    public String getInstallerPkgName(String pkgName) {
        // Returns whatever AppUtils reports as the installer of the named package; this module
        // adds no handling of its own for unknown packages.
        return AppUtils.getInstallerPkgName(mWXSDKInstance.getContext(), pkgName);
    }

    @JSMethod(uiThread = false)
    public String getPkgName() {
        // Reads the host application's own package name straight from the Context; no helper is
        // involved and no argument is taken.
        return mWXSDKInstance.getContext().getPackageName();
    }

    @JSMethod(uiThread = false)
    public boolean isServiceRunnig(String serviceName) {
        return AppUtils.isServiceRunnig(mWXSDKInstance.getContext(), serviceName);
    }
}
