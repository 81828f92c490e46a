/*
 * Shows a loading text view in Weex pages. The text can be set declaratively through the 'text'
 * prop or from script through setTextByJs, and both paths write to the same host view. On destroy
 * the base component is torn down first, then the host view is released if it was ever created.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.meizu.creator.commons.extend.component.view.FmLoadingTextView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class FmLoadingText extends WXComponent<FmLoadingTextView> {

    private static final String TAG =  FmLoadingText.class.getSimpleName();

    public FmLoadingText(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);

    }

    @Override
    protected FmLoadingTextView initComponentHostView(@NonNull Context context) {
        FmLoadingTextView loadingTextView = new FmLoadingTextView(context);
        return loadingTextView;
    }

    @WXComponentProp(name = "text")
    public void setText(String text){
        Log.i(TAG, "setData "+text);
        getHostView().setText(text);
    }

    /**
     * Script-callable twin of setText, used to change the label after render without resetting the
     * prop.
     */
    @JSMethod
    public void setTextByJs(String text){
        Log.i(TAG, "setData "+text);
        getHostView().setText(text);
    }





    @Override
    public void destroy() {
        super.destroy();
        // Skips the view release when no host view was ever created.
        if (getHostView()!=null){
            getHostView().destroy();
        }

    }
}
