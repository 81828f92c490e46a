package com.meizu.creator.commons.extend.module.base;

import com.taobao.weex.bridge.JSCallback;

/**
 * A request code and the page's callback that its result goes to.
 */
public class Request {
    private final int mCode;
    private final JSCallback mCallback;

    /**
     * Both fields are final, so a request's code and callback never change after construction.
     */
    public Request(int code, JSCallback callback) {
        mCode = code;
        mCallback = callback;
    }

    public int getCode() {
        return mCode;
    }

    public JSCallback getCallback() {
        return mCallback;
    }
}
