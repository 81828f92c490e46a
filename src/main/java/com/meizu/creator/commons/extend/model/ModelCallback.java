package com.meizu.creator.commons.extend.model;

/**
 * Told, on the main thread, how a model request ended.
 */
public interface ModelCallback {
    void onFinish(ModelData data);

    /**
     * The other way a request ends: failure, with a code and a message.
     */
    void onError(int errorCode, String errorMsg);
}
