/*
 * Stand-in for the sign-in service's token callback (outside code).
 */
package com.meizu.account.auth;

import android.content.Intent;

public interface TokenCallback {
    /** The user has to sign in or grant access first: the intent opens that screen. */
    void onHandleIntent(Intent intent);

    void onError(int code, String message, String detail);

    void onSuccess(String token, String extra);
}
