/*
 * Hosts an animated ActiveView in Weex pages. The 'act' prop points the view at a resource to
 * load, and script receives 'updateFinish' when the view reports that its update is done. The
 * 'animationStatus' prop then starts, resumes, pauses or stops the animation.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.meizu.flyme.activeview.listener.OnUpdateListener;
import com.meizu.flyme.activeview.views.ActiveView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;

public class WXActiveView extends WXComponent {

    public WXActiveView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);

    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        ActiveView activeView = new ActiveView(context);

        return activeView;
    }

    @WXComponentProp(name = "act")
    public void setActUrl(String actUrl){
        // Nothing happens when the host view is missing. The update listener is registered after
        // updateResource is called and is replaced on each new value.
        if (getHostView()!=null){
            ((ActiveView) getHostView()).updateResource(actUrl);
            ((ActiveView) getHostView()).setOnUpdateListener(new OnUpdateListener() {
                @Override
                public void onUpdateFinished(int totalTask, int currentTask, String taskName) {
                    // 更新完成
                    HashMap<String, Object> params = new HashMap<String, Object>(1);
                    // The event carries an empty map, so the task counts the view reports are not
                    // forwarded.
                    getInstance().fireEvent(getRef(), "updateFinish", params , null);
                }
            });
        }


    }

    @WXComponentProp(name = "animationStatus")
    public void setAnimation(int animationStatus){
        // Status codes are 2 to start, 1 to resume, -1 to pause and -2 to stop. Any other value,
        // such as 0, leaves the animation as it is.
        if (animationStatus==2){
            ((ActiveView) getHostView()).startAnimation();
        }else if (animationStatus==1){
            ((ActiveView) getHostView()).resumeAnimation();
        }else if (animationStatus==-1){
            ((ActiveView) getHostView()).pauseAnimation();
        }else if (animationStatus==-2){
            ((ActiveView) getHostView()).stopAnimation();
        }
    }
}
