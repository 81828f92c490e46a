/*
 * Stand-in for the sign-in service (outside code). It hands out a token for the account of the
 * device's AccountManager (type "com.meizu.account") and answers user info for a token it handed
 * out. With no account there is no token: the caller gets the sign-in intent, or an error when it
 * asked for no screen.
 */
package com.meizu.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Authenticator {
    public static final String ACCOUNT_TYPE = "com.meizu.account";
    public static final int ERROR_NO_ACCOUNT = 1;
    public static final int ERROR_BAD_TOKEN = 2;

    /** Tokens handed out, to the account name they stand for. */
    private static final Map<String, String> tokens = new HashMap<String, String>();

    private final Context context;
    private final String scope;
    private boolean released;

    public Authenticator(Context context, String scope) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.scope = scope;
    }

    private Account getAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public void requestToken(boolean showUi, boolean refresh, Activity activity, TokenCallback callback) {
        released = false;
        Account account = getAccount();
        if (account == null) {
            if (showUi) {
                Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{ACCOUNT_TYPE});
                callback.onHandleIntent(intent);
            } else {
                callback.onError(ERROR_NO_ACCOUNT, "no account", scope);
            }
            return;
        }
        String token = null;
        synchronized (tokens) {
            for (Map.Entry<String, String> e : tokens.entrySet()) {
                if (e.getValue().equals(account.name)) {
                    token = e.getKey();
                }
            }
            if (token == null || refresh) {
                tokens.values().remove(account.name);
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, account.name);
            }
        }
        if (!released) {
            callback.onSuccess(token, scope);
        }
    }

    public void requestUserInfo(String token, UserInfoCallback callback) {
        String name;
        synchronized (tokens) {
            name = token == null ? null : tokens.get(token);
        }
        Account account = getAccount();
        if (name == null || account == null || !name.equals(account.name)) {
            callback.onFailed(ERROR_BAD_TOKEN, "invalid token");
            return;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("nickname", name);
            // The account's own data on the device (empty where it has none).
            AccountManager manager = AccountManager.get(context);
            String icon = manager.getUserData(account, "icon");
            String phone = manager.getUserData(account, "phone");
            info.put("icon", icon == null ? "" : icon);
            info.put("phone", phone == null ? "" : phone);
            callback.onSuccess(info);
        } catch (JSONException e) {
            callback.onFailed(ERROR_BAD_TOKEN, e.getMessage());
        }
    }

    /** Drops a pending answer. */
    public void release() {
        released = true;
    }
}
