package com.meizu.creator.commons;

import android.app.Application;

import com.meizu.creator.commons.extend.module.StorageModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;

/**
 * Starts the Weex engine with the host's adapters and registers the creator's modules and
 * components. The names a page's script uses for them are recorded here, and only here.
 */
public class SDKEngine {
    public static final String MODULE_STORAGE = "mz-storage";

    public static void initialize(Application application, InitConfig config) {
        WXSDKEngine.initialize(application, config);
        WXSDKEngine.registerModule(MODULE_STORAGE, StorageModule.class);
    }

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws Exception {
        if (!WXSDKEngine.registerModule(name, moduleClass)) {
            throw new IllegalArgumentException("cannot register module " + name);
        }
    }
}
