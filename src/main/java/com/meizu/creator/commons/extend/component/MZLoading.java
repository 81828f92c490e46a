/*
 * Shows a loading view whose label can be set and hidden from Weex. Text arrives through the
 * 'text' prop or setTextByJs, and label visibility through the 'displaytext' prop or
 * setDisplayByJs. Each pair makes the same host view calls, so the declarative path and the script
 * path behave alike.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.meizu.creator.commons.extend.component.view.MZLoadingView;
import com.meizu.logging.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class MZLoading extends WXComponent<MZLoadingView> {

    private static final String TAG = MZLoading.class.getSimpleName();

    public MZLoading(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected MZLoadingView initComponentHostView(@NonNull Context context) {
        MZLoadingView view = new MZLoadingView(context);
        return view;
    }

    @WXComponentProp(name = "text")
    public void setText(String text){
        LogUtil.info(TAG, "setData "+text);
        getHostView().setText(text);
    }

    @JSMethod
    public void setTextByJs(String text){
        LogUtil.info(TAG, "setData "+text);
        getHostView().setText(text);
    }

    @WXComponentProp(name = "displaytext")
    public void setDisplay(String text){
        LogUtil.info(TAG, "setDisplay "+text);
        int visible = View.VISIBLE;
        // Only the exact string "hide" hides the label, using GONE so it takes no space. Any other
        // value, including null, shows it, because TextUtils.equals handles null.
        if (TextUtils.equals("hide",text)){
            visible = View.GONE;
        }
        getHostView().setTextVisible(visible);
    }

    @JSMethod
    public void setDisplayByJs(String text){
        LogUtil.info(TAG, "setDisplay "+text);
        int visible = View.VISIBLE;
        // Same mapping as setDisplay: "hide" gives GONE, and "show" or any other value gives
        // VISIBLE.
        if (TextUtils.equals("hide",text)){
            visible = View.GONE;
        }
        getHostView().setTextVisible(visible);
    }

}
