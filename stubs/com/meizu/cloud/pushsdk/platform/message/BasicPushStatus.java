/*
 * Stand-in for the push SDK's status messages (outside code): a code and a message.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    private String code = "200";
    private String message = "";

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
