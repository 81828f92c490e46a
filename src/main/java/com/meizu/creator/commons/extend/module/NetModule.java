/*
 * Exposes network state to Weex JavaScript: two calls report the current network type or
 * connection status once through a callback, and a register/unregister pair keeps a broadcast
 * receiver that fires a global "NetReceiver" event on each broadcast. The receiver lives in one
 * field shared by registration, unregistration and dispose.
 */
package com.meizu.creator.commons.extend.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.base.Response;
import com.meizu.creator.commons.utils.NetWorkUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class NetModule extends BaseModule {
    private static final String TAG="NetModule";
    private BroadcastReceiver myNetReceiver;

    @JSMethod(uiThread = false)
    public void getNetType(JSCallback callback) {
        int netType = NetWorkUtils.getAPNType(getActivity());
        callback.invoke(Response.getInstance().getNetType(netType));
    }

    @JSMethod(uiThread = false)
    public void getIsNetworkConnected(JSCallback callback) {
        boolean isConn = NetWorkUtils.isNetworkConnected(getActivity());
        callback.invoke(Response.getInstance().getConnectStatus(isConn));
    }

    @JSMethod(uiThread = false)
    public void registerNetReceiver(){
        myNetReceiver= NetWorkUtils.registerNetReceiver(getActivity(), new NetWorkUtils.NetCallBack() {
            @Override
            public void onReceive(Context mContext, Intent mIntent) {
                // The type is queried again when each broadcast arrives rather than read from the
                // intent, so listeners get the state at delivery time.
                mWXSDKInstance.fireGlobalEventCallback("NetReceiver",Response.getInstance().getNetType(NetWorkUtils.getAPNType(getActivity())));
            }
        });
    }

    @JSMethod(uiThread = false)
    public void unregisterNetReceiver(){
        if(myNetReceiver!=null){
            NetWorkUtils.unregisterNetReceiver(getActivity(),myNetReceiver);
            // Clearing the field makes a repeated unregister call do nothing.
            myNetReceiver=null;
        }
    }

    @Override
    public void dispose() {
        // Any exception from unregistering during disposal is swallowed, so disposal completes.
        try {
            if(myNetReceiver!=null) NetWorkUtils.unregisterNetReceiver(getActivity(),myNetReceiver);
        }catch (Exception e){}

    }
}
