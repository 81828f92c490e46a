/*
 * Stand-in for the push SDK's RegisterStatus (outside code): the push id handed out.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private String pushId;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return super.toString() + " pushId=" + pushId;
    }
}
