/*
 * Builds and posts a system notification from a JSON string sent by JavaScript, with an optional
 * title, text and tap action and an icon bitmap. When a url is given, tapping the notification
 * sends a broadcast to PendingIntentReceiver carrying the app id and path. Each notification is
 * posted under the appid tag with id 0, so a later notification for the same app replaces the
 * earlier one.
 */
package com.meizu.creator.commons.extend.module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.meizu.creator.commons.extend.module.base.BaseModule;
import com.meizu.creator.commons.extend.module.navigator.receiver.PendingIntentReceiver;
import com.meizu.creator.commons.utils.BitmapUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationModule extends BaseModule {
    /**
     * JSON keys that showNotifycation reads from the params string.
     */
    public final static String PARAM_CONTENT_TITLE = "title";
    public final static String PARAM_CONTENT_TEXT = "content";
    public final static String PARAM_ICON_URL = "icon";
    public final static String PARAM_URL = "url";
    public final static String PARAM_APPID = "appid";


    /**
     * Extra keys under which the app id and path reach PendingIntentReceiver.
     */
    public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    /**
     * Malformed params throw JSONException before anything is built, and missing keys read as
     * empty strings through optString. TargetApi 23 matches the Icon-based small icon set below.
     */
    @JSMethod(uiThread = false)
    @TargetApi(23)
    public void showNotifycation(String params, JSCallback jsCallback) throws JSONException {
        JSONObject mJSONObject = new JSONObject(params);
        String title = mJSONObject.optString(PARAM_CONTENT_TITLE);
        String content = mJSONObject.optString(PARAM_CONTENT_TEXT);
        String path = mJSONObject.optString(PARAM_URL);
        String icon = mJSONObject.optString(PARAM_ICON_URL);
        String appid = mJSONObject.optString(PARAM_APPID);
        Activity mActivity = getActivity();
        Notification.Builder builder = new Notification.Builder(mActivity);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.setContentText(content);
        }
        if (!TextUtils.isEmpty(path)) {
            Intent mIntent = new Intent(mActivity, PendingIntentReceiver.class);
            mIntent.putExtra(EXTRA_APP_ID, appid);
            mIntent.putExtra(EXTRA_PATH, path);
            // The request code is the hash of "appid|path", so each app/path pair keeps its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when a pair repeats. For
            // example, appid "a" with path "/x" uses "a|/x".hashCode().
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, (appid + "|" + path).hashCode(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        try {
            // Any exception while loading the icon, building or posting is caught and only
            // printed, so no notification appears and jsCallback is never invoked.
            builder.setSmallIcon(
                    android.graphics.drawable.Icon.createWithBitmap(BitmapUtil.getBitmap(icon, getActivity())));
            builder.setAutoCancel(true);
            NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(appid, 0x00, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {

    }
}
