package com.meizu.creator.commons.extend.module.navigator;

import com.taobao.weex.IWXRenderListener;

/**
 * 监听js bundle 下载渲染过程的回调
 */
public interface IRenderListener extends IWXRenderListener {
    /**
     * 开始渲染
     */
    void startRender();
}
