/*
 * Presents a waiting indicator with text in Weex pages. The 'text' prop and the script-callable
 * setTextByJs both write the same text to the host view. Teardown runs the base destroy first,
 * then releases the host view if one was created.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meizu.creator.commons.extend.component.view.FmWaitingView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class FmWaiting extends WXComponent<FmWaitingView>{

    private static final String TAG = FmWaiting.class.getSimpleName();

    public FmWaiting(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FmWaitingView initComponentHostView(@NonNull Context context) {
        FmWaitingView waitingView = new FmWaitingView(context);
        return waitingView;
    }

    @WXComponentProp(name = "text")
    public void setText(String text){

        getHostView().setText(text);
    }

    /**
     * Lets script change the text after render without resetting the prop.
     */
    @JSMethod
    public void setTextByJs(String text){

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
