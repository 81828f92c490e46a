/*
 * Stand-in for the push SDK's PushManager (outside code). There is no push server here: register
 * hands out a push id of its own, keeps it in the app's preferences and tells the app's push
 * receivers through the broadcast that MzPushMessageReceiver dispatches.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_RECEIVE = "com.meizu.cloud.pushsdk.action.RECEIVE";
    public static final String EXTRA_TYPE = "push_type";
    public static final String EXTRA_DATA = "push_data";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_REGISTER = "register";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
    }

    public static String getPushId(Context context) {
        return prefs(context).getString(EXTRA_PUSH_ID, null);
    }

    public static void register(Context context, String appId, String appKey) {
        String pushId = getPushId(context);
        if (pushId == null) {
            pushId = appId + "-" + UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(EXTRA_PUSH_ID, pushId).apply();
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, TYPE_REGISTER);
        intent.putExtra(EXTRA_PUSH_ID, pushId);
        context.sendBroadcast(intent);
    }
}
