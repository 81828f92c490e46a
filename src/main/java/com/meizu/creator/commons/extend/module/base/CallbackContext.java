/*
 * Holds the action name and request of one pending callback; subclasses deliver results through
 * callback, and dispose is an empty hook BaseModule calls on removal or replacement.
 */
package com.meizu.creator.commons.extend.module.base;

public abstract class CallbackContext {
    private final String mAction;
    private Request mRequest;
    public CallbackContext(String action, Request request) {
        mAction = action;
        mRequest = request;
    }
    public String getAction() {
        return mAction;
    }
    public Request getRequest() {
        return mRequest;
    }
    public abstract void callback(int code, Object response);
    public void dispose() {}

}
