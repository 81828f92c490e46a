/*
 * Loads the signed-in account's display name from a content provider on a background thread and
 * hands it to FlymeEnvironment as the nickname. Two static flags gate the work: a query starts
 * only when a uid is known and neither loading nor loaded is set. onPostExecute runs on the main
 * thread, applies the name, clears loading and sets loaded. Because loaded is never cleared here,
 * later calls return at once. The token, uid and nickname getters forward to the FlymeEnvironment
 * singleton.
 */
package com.alnovia.roamingpay.account;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alnovia.auth.Logger;

public class FlymeAccountHelper {
    /**
     * Base URI for the query; the uid is appended as a path segment to address that account's
     * rows.
     */
    public static final Uri ACCOUNT_URI = Uri.parse("content://com.meizu.account/account");
    private static boolean loaded = false;
    private static boolean loading = false;

    /**
     * The context is captured by the anonymous task and used on the worker thread for the content
     * query.
     */
    public static final void loadAccountInfoIfNeed(final Context context) {
        Logger.logVerboseIfEnabled("FlymeAccountHelper", "loadAccountInfoIfNeed() ...");
        final String id = getUid();
        if (TextUtils.isEmpty(id) || loading || loaded) {
            return;
        }
        loading = true;
        loaded = false;
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] arguments) {
                // The array passed to execute holds the uid at index 0, which becomes params[0]
                // below.
                return loadAccountInfo((String[]) arguments);
            }

            @Override
            protected void onPostExecute(Object result) {
                applyAccountInfo((AccountInfo) result);
            }

            protected AccountInfo loadAccountInfo(String... params) {
                String uid = params[0];
                Uri uri = Uri.withAppendedPath(FlymeAccountHelper.ACCOUNT_URI, uid);
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                AccountInfo accountInfo = new AccountInfo();
                if (cursor != null) {
                    // Every row is read and each one overwrites displayName, so the last row wins.
                    // A null cursor or no rows leaves displayName null.
                    while (cursor.moveToNext()) {
                        int phoneIndex = cursor.getColumnIndex("phone");
                        String phone = cursor.getString(phoneIndex);
                        int nickIndex = cursor.getColumnIndex("nickName");
                        String displayName = cursor.getString(nickIndex);
                        // Fallback order is nickName, then phone, then the uid read before the
                        // task started. Example: empty nickName and phone "p1" gives "p1"; if both
                        // are empty, the uid is used.
                        if (TextUtils.isEmpty(displayName)) {
                            if (TextUtils.isEmpty(phone)) {
                                displayName = id;
                            } else {
                                displayName = phone;
                            }
                        }
                        accountInfo.displayName = displayName;
                    }
                    cursor.close();
                }
                return accountInfo;
            }

            protected void applyAccountInfo(AccountInfo info) {
                Logger.logDebugIfEnabled("FlymeAccountHelper", "get photo " + info);
                if (info != null) {
                    // A null displayName still reaches setNickname, which then falls back to the
                    // uid.
                    FlymeEnvironment.getInstance().setNickname(info.displayName);
                }
                // The flags are updated only after the nickname is applied, and only on the main
                // thread.
                FlymeAccountHelper.loading = false;
                FlymeAccountHelper.loaded = true;
            }
        }.execute(new String[]{id});
    }

    public static String getToken() {
        return FlymeEnvironment.getInstance().getToken();
    }

    public static String getUid() {
        return FlymeEnvironment.getInstance().getUid();
    }

    public static String getNickname() {
        return FlymeEnvironment.getInstance().getNickname();
    }

    private static class AccountInfo {
        String displayName;

        private AccountInfo() {
        }
    }
}
