// Stand-in for Weex core (com.taobao.weex): a node of a page's DOM, as the script would build it.
package com.taobao.weex.dom;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.flex.CSSNode;

import java.util.concurrent.atomic.AtomicInteger;

public class WXDomObject extends CSSNode {
    public static final String TAG = "WXDomObject";
    private static final AtomicInteger sNextRef = new AtomicInteger();
    private final String mRef = String.valueOf(sNextRef.incrementAndGet());
    private DOMActionContext mDomContext;

    public String getRef() {
        return mRef;
    }

    public DOMActionContext getDomContext() {
        return mDomContext;
    }

    public void bindInstance(WXSDKInstance instance) {
        mDomContext = new DOMActionContext(instance);
    }
}
