/*
 * Wraps FmSliderView as a Weex container for a slider. The 'data' prop passes a list of strings to
 * the view, and 'autoplay' toggles automatic paging on its banner. Page taps come back to script
 * as an 'itemclick' event carrying the tapped position. The click listener is attached as the host
 * view is created, so events work as soon as the view exists.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meizu.creator.commons.extend.component.view.FmSliderView;
import com.meizu.logging.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * slider component
 */
public class FmSlider extends WXVContainer<FmSliderView> {

    private static final String TAG = FmSlider.class.getSimpleName();

    public FmSlider(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
    }

    @Override
    protected FmSliderView initComponentHostView(@NonNull Context context) {
        FmSliderView sliderView = new FmSliderView(getContext());
        sliderView.setPageClickListener(new FmSliderView.PageClickListener() {
            @Override
            public void onItemClick(int position) {
                Map<String, Object> params = new HashMap<>(1);
                // Only the position reported by the view is sent, and script maps it back to its
                // own data list.
                params.put("position",position);
                getInstance().fireEvent(getRef(), "itemclick", params , null);
            }
        });
        return sliderView;
    }

    @WXComponentProp(name = "data")
    public void setText(ArrayList<String> data){
        LogUtil.info(TAG, "setData "+data);
        getHostView().setData(data);

    }

    @WXComponentProp(name = "autoplay")
    public void setAutoPlay(boolean isAuto){
        LogUtil.info(TAG, "isAuto "+isAuto);
        // When the banner view does not exist yet, the autoplay value is dropped, not stored for
        // later.
        if (getHostView().getBannerView() !=null){
            getHostView().getBannerView().setAutoFling(isAuto);
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        // The host view is released after the base teardown.
        getHostView().destroy();
    }
}
