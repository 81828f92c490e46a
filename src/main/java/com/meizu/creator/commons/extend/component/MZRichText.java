/*
 * Renders rich text from a 'data' string in a Weex page and reports taps on its clickable spans to
 * script as an 'spclick' event. Setting the prop registers the click listener and builds the spans
 * at the instance's viewport width. It then turns off text selection and applies link movement
 * handling again.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import com.meizu.creator.commons.extend.component.view.MZRichTextview;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 富文本组件
 */
public class MZRichText extends WXComponent<MZRichTextview>{

    private static final String TAG = MZRichText.class.getSimpleName();

    public MZRichText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected MZRichTextview initComponentHostView(@NonNull Context context) {
        MZRichTextview richTextview = new MZRichTextview(context);
        // Clickable spans receive taps only when a link movement method is installed.
        richTextview.setMovementMethod(LinkMovementMethod.getInstance());
        return richTextview;
    }


    @WXComponentProp(name = "data")
    public void setData(String data){
        Log.i(TAG, "data "+data);
        // The listener is replaced each time the prop changes, so only one handler is ever active.
        getHostView().setSpannableListener(new MZRichTextview.onSpannableListener() {
            @Override
            public void onClick(View v) {
                // No parameters are sent, so script cannot tell which span was tapped.
                getInstance().fireEvent(getRef(), "spclick", null , null);
            }
        });
        getHostView().initSpannableView(data,getInstance().getInstanceViewPortWidth());
        getHostView().setTextIsSelectable(false);
        // Applied again because setTextIsSelectable replaces the movement method, and without this
        // step span clicks would stop working.
        getHostView().setMovementMethod(LinkMovementMethod.getInstance());
    }
}
