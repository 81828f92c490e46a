/*
 * Stand-in for the sign-in service's user info callback (outside code).
 */
package com.meizu.account.auth;

import org.json.JSONObject;

public interface UserInfoCallback {
    void onSuccess(JSONObject userInfo);

    void onFailed(int code, String message);
}
