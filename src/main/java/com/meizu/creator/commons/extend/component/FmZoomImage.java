/*
 * Reuses the Weex image component but swaps its host view for a zoomable image view, so image
 * loading and props keep working through the base class. On destroy it releases the zoom view and
 * asks the instance's image loader adapter to clear the view's image. Only then does the base
 * teardown run.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.meizu.creator.commons.extend.component.view.FmZoomImageView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXVContainer;

public class FmZoomImage extends WXImage {

    public FmZoomImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId,
                       boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
    }

    public FmZoomImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected ImageView initComponentHostView(@NonNull Context context) {
        return  new FmZoomImageView(context);
    }

    @Override
    public void destroy() {
        // The instanceof check is also false for a null host view, so nothing is released if the
        // view was never created.
        if(getHostView() instanceof FmZoomImageView){
            FmZoomImageView imageView = (FmZoomImageView) getHostView();
            imageView.destroy();
            if (getInstance().getImgLoaderAdapter() != null) {
                // Passing a null URL asks the adapter to clear what it set on this view. The step
                // is skipped when no adapter is configured.
                getInstance().getImgLoaderAdapter().setImage(null, imageView, null, null);
            }
        }
        super.destroy();
    }
}
