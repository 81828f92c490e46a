/*
 * Stand-in for the sign-in service's short-named user info callback (outside code).
 */
package com.meizu.account.a;

import com.meizu.account.auth.UserInfoCallback;

public interface d extends UserInfoCallback {
}
