// Stand-in for Weex core (com.taobao.weex): the image component, an ImageView.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXImage extends WXComponent<ImageView> {
    public WXImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent);
    }

    public WXImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    /**
     * Gives a plain ImageView here; Weex's image component builds its own ImageView subclass.
     */
    @Override
    protected ImageView initComponentHostView(@NonNull Context context) {
        return new ImageView(context);
    }
}
