package com.alnovia.roamingpay;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * What the app's service does first (FlymeEnvironment.init), with a signed-in account on the
 * device, for the tests of the core parts.
 */
public final class CoreTestEnv {
    public static final String UID = "10001";

    private CoreTestEnv() {
    }

    /**
     * Call at the start of each test. Calling it again leaves the account as it is.
     */
    public static void start() {
        FlymeEnvironment.getInstance().init(RuntimeEnvironment.getApplication(), true);
        // Each test is a new process of the app: its context is this test's application (init
        // keeps the first one it is given).
        try {
            // The name must match FlymeEnvironment's field; if it differs, start throws
            // IllegalStateException.
            java.lang.reflect.Field context = FlymeEnvironment.class.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(FlymeEnvironment.getInstance(), RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AccountManager accounts = AccountManager.get(FlymeEnvironment.getAppContext());
        // Adds the account only if none of that type exists, so repeated calls never add a second
        // one.
        if (accounts.getAccountsByType("com.meizu.account").length == 0) {
            android.os.Bundle userData = new android.os.Bundle();
            userData.putString("icon", "avatar-" + UID + ".png");
            userData.putString("phone", "13800000000");
            accounts.addAccountExplicitly(new Account(UID, "com.meizu.account"), null, userData);
        }
    }

    /** A page's receiver that keeps what its callbacks get, by callback id. */
    public static WXSDKInstance.JSReceiver callbacksInto(final Map<String, Object> callbacks) {
        // A later callback with the same id replaces the earlier value. keepAlive is ignored and
        // events are dropped.
        return new WXSDKInstance.JSReceiver() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
                callbacks.put(callbackId, data);
            }

            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
            }
        };
    }
}
