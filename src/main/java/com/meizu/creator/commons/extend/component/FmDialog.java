/*
 * Exposes a dialog to Weex templates. The component's host view is a plain FrameLayout, and the
 * actual dialog is a separate FmDialogView created alongside it. Child components are rendered and
 * their views are handed to that dialog, not to the host. The 'touchable' and 'visible' props
 * drive cancelability and show/dismiss, and every dismissal fires an 'onDismiss' event back to
 * script. Props and children have no effect until initComponentHostView has created the dialog
 * view.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.meizu.creator.commons.extend.component.view.FmDialogView;
import com.meizu.logging.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class FmDialog extends WXVContainer<FrameLayout> {

    private static final String TAG = FmDialog.class.getSimpleName();
    /**
     * Children added to the dialog, kept here so destroy can tear them down, because addChild does
     * not pass them to the base container.
     */
    protected ArrayList<WXComponent> mFragmentChildren = new ArrayList<>();

    private FmDialogView mFmDialogView;

    public FmDialog(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // The dialog is built from the component's context, and the FrameLayout returned below
        // only holds the component's place in the page.
        mFmDialogView = new FmDialogView(getContext());
        mFmDialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The event carries an empty map, so script learns only that the dialog closed.
                HashMap<String, Object> params = new HashMap<String, Object>(1);
                getInstance().fireEvent(getRef(), "onDismiss", params , null);
            }
        });
        return new FrameLayout(context);
    }

    /**
     * 添加dialog子界面
     */
    @Override
    public void addChild(WXComponent child, int index) {
        // The index is ignored: each child is appended, created and placed in the dialog in
        // arrival order, and a child that arrives before the dialog exists is dropped.
        if (mFmDialogView == null){
           return;
        }
        mFragmentChildren.add(child);
        child.createView();
        mFmDialogView.addDialogView(child.getHostView());
    }

    @WXComponentProp(name = "touchable")
    public void setCanceledOnTouchOutside(boolean isTouchable){
        LogUtil.info(TAG, "setCanceledOnTouchOutside " +isTouchable);
        if (mFmDialogView == null) return;
        mFmDialogView.setCancelable(isTouchable);
    }

    @WXComponentProp(name = "visible")
    public void setShow(boolean isShow){
        LogUtil.info(TAG, "isShow " +isShow);
        if (mFmDialogView == null){
            return;
        }
        if (isShow){
            mFmDialogView.show();
        }else{
            mFmDialogView.dismiss();
        }

    }


    @Override
    public void destroy() {
        super.destroy();

        // Children are destroyed after the base teardown and the list is emptied, so a repeated
        // destroy finds nothing left to release; the dialog view is released last.
        ArrayList<WXComponent> children =  mFragmentChildren;
        if (children != null) {
            int size = children.size();

            for (int i = 0; i < size; ++i) {
                children.get(i).destroy();
            }

            children.clear();
        }
        mFmDialogView.onDestroy();
    }
}
