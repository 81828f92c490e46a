// Stand-in for Weex core (com.taobao.weex): what a DOM object knows of its page.
package com.taobao.weex.dom;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;

public class DOMActionContext {
    private final WXSDKInstance mInstance;

    public DOMActionContext(WXSDKInstance instance) {
        mInstance = instance;
    }

    public Context getUIContext() {
        return mInstance.getUIContext();
    }
}
