// Stand-in for Weex core (com.taobao.weex): holds the host's adapters and the live instances.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager sInstance = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private volatile IWXHttpAdapter mHttpAdapter;
    private volatile IWXImgLoaderAdapter mImgLoaderAdapter;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    /**
     * Only the HTTP and image adapters are taken in this stub; Weex also keeps the config's other
     * adapters here.
     */
    void setInitConfig(InitConfig config) {
        if (config != null) {
            mHttpAdapter = config.getHttpAdapter();
            mImgLoaderAdapter = config.getImgAdapter();
        }
    }

    public IWXHttpAdapter getIWXHttpAdapter() {
        return mHttpAdapter;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mImgLoaderAdapter;
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
    }
}
