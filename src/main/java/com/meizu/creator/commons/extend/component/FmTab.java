/*
 * Builds a tabbed pager for Weex. JSON props describing the tabs and their container are converted
 * by fastjson into TabParams objects and handed to FmTabView, and each child component becomes one
 * page of the pager. Events raised inside the view are forwarded to script under whatever event
 * name the view supplies. Child pages are rendered as they are added, and the view refreshes after
 * each one. On destroy the children go first, then the view, then the base component.
 */
package com.meizu.creator.commons.extend.component;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.extend.component.view.FmTabView;
import com.meizu.creator.commons.extend.data.TabParams;
import com.meizu.logging.LogUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FmTab extends WXVContainer<FmTabView> {

    private static final String TAG = FmTab.class.getSimpleName();

    /**
     * Pages added through addChild, held so destroy can tear them down.
     */
    protected ArrayList<WXComponent> mFragmentChildren = new ArrayList<>();

    public FmTab(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FmTabView initComponentHostView(@NonNull Context context) {
        FmTabView tabView = new FmTabView(getContext());
        // The view chooses both the event name and its parameters, and this component only
        // attaches its ref.
        tabView.setTabListener(new FmTabView.onTabCallBackListener() {
            @Override
            public void fireEvent(String eventName, Map<String, Object> params) {
                getInstance().fireEvent(getRef(), eventName, params , null);
            }
        });
        return tabView;
    }

    @WXComponentProp(name = "tab")
    public void setTab(JSONArray tabParams){
        LogUtil.info(TAG, "setTab "+tabParams);
        if (tabParams != null) {
            // Serialising the array again and parsing it as TabParams.tabs maps each JSON object
            // onto a typed tab entry. A null prop leaves the current tabs unchanged.
            List<TabParams.tabs> list = JSONArray.parseArray(tabParams.toJSONString(),TabParams.tabs.class);
            getHostView().addTab(list);
        }
    }

    @WXComponentProp(name = "container")
    public void setContainer(JSONObject containerParams){
        LogUtil.info(TAG, "setContainer "+containerParams);
        if (containerParams != null) {
            TabParams.container container = JSONObject.parseObject(containerParams.toJSONString(),TabParams.container.class);
            getHostView().setContainer(container);
        }
    }

    @WXComponentProp(name = "pagelimit")
    public void setPageLimit(int limit){
        LogUtil.info(TAG, "pagelimit "+limit);
        // The limit is passed through without range checks, so the view decides which values are
        // valid.
        getHostView().setPageLimit(limit);
    }

    @WXComponentProp(name = "currentitem")
    public void setCurrentItem(int position){
        LogUtil.info(TAG, "position "+position);
        getHostView().setCurrentItem(position);
    }

    @Override
    public void addChild(WXComponent child, int index) {
        mFragmentChildren.add(child);
        child.createView();
        // The child is marked as a tab page before its view is added to the pager. The index
        // argument is not used, so pages keep their arrival order.
        child.mIsTabChild = true;
        getHostView().addData(child.getHostView());
        // The pager refreshes after every single child, so adding N children causes N refreshes.
        getHostView().notifyData();
    }

    @Override
    public void destroy() {
        // Unlike FmDialog, the children and the view are released before the base destroy.
        ArrayList<WXComponent> children =  mFragmentChildren;
        if (children != null) {
            int size = children.size();
            for (int i = 0; i < size; ++i) {
                children.get(i).destroy();
            }
            children.clear();
        }
        getHostView().destroy();
        super.destroy();
    }

}
