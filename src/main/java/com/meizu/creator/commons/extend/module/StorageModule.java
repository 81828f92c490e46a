/*
 * Exposes Weex's built-in storage module unchanged, as a local subclass.
 */
package com.meizu.creator.commons.extend.module;

import com.taobao.weex.appfram.storage.WXStorageModule;

public class StorageModule extends WXStorageModule {
    private static final String TAG = "StorageModule";
}
