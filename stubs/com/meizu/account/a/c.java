/*
 * Stand-in for the sign-in service's short-named token callback (outside code).
 */
package com.meizu.account.a;

import com.meizu.account.auth.TokenCallback;

public interface c extends TokenCallback {
}
