// Stand-in for Weex core (com.taobao.weex): a native view that a page's DOM node stands for.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.dom.WXDomObject;

public abstract class WXComponent<T extends View> implements Destroyable {
    public boolean mIsTabChild;
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObj;
    private T mHost;

    /**
     * Ignores parent, unlike Weex's component, which keeps it as its parent.
     */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObj = dom;
        if (dom != null) {
            dom.bindInstance(instance);
        }
    }

    protected T initComponentHostView(@NonNull Context context) {
        return null;
    }

    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mDomObj == null ? null : mDomObj.getRef();
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    @Override
    public void destroy() {
    }
}
