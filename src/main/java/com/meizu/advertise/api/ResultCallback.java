/*
 * Reports an operation's outcome: success, or an error with a message.
 */
package com.meizu.advertise.api;

public interface ResultCallback {
    void onSuccess();

    void onError(String errorMessage);
}
