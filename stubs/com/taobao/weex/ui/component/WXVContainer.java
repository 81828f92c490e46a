// Stand-in for Weex core (com.taobao.weex): a component that holds child components.
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    private final List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    /**
     * Here adding also creates and attaches the views; Weex only records the child and attaches
     * views later.
     */
    public void addChild(WXComponent child, int index) {
        int at = index < 0 || index > mChildren.size() ? mChildren.size() : index;
        mChildren.add(at, child);
        createView();
        child.createView();
        if (getHostView() != null && child.getHostView() != null) {
            getHostView().addView(child.getHostView(), at);
        }
    }

    @Override
    public void destroy() {
        for (WXComponent child : mChildren) {
            child.destroy();
        }
        mChildren.clear();
        super.destroy();
    }
}
