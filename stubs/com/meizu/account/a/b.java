/*
 * Stand-in for the sign-in service's short-named front (outside code): each call hands on to
 * Authenticator.
 */
package com.meizu.account.a;

import android.app.Activity;
import android.content.Context;

import com.meizu.account.auth.Authenticator;

public class b extends Authenticator {

    public b(Context context, String scope) {
        super(context, scope);
    }

    public void a(boolean showUi, boolean refresh, Activity activity, c callback) {
        requestToken(showUi, refresh, activity, callback);
    }

    public void a(String token, d callback) {
        requestUserInfo(token, callback);
    }

    public void a() {
        release();
    }
}
