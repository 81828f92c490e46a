/*
 * Exposes two Weex script calls, run off the UI thread, that count, or remove and finish, the
 * activities the shared ActivityStacksManager singleton holds under a package-name key.
 */
package com.meizu.creator.commons.extend.module;

import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.utils.ActivityStacksManager;
import com.taobao.weex.annotation.JSMethod;

public class ActivityUtilModule extends BaseModule {

    /**
     * This module holds no resources of its own, so there is nothing to release here.
     */
    @Override
    public void dispose() {

    }

    @JSMethod(uiThread = false)
    public int getActivityCount(String pkgName) {
        return ActivityStacksManager.getInstance().getCount(pkgName);
    }

    @JSMethod(uiThread = false)
    public void removeActivity(String pkgName) {
        ActivityStacksManager.getInstance().removeAndFinishBykey(pkgName);
    }
}
