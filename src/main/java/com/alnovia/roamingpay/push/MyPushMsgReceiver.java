/*
 * Receives callbacks from the push SDK's base message receiver. Every incoming message, whether a
 * string payload or an Intent, is logged and then handed to MzUpdatePlatform. String payloads that
 * mention "shortcut" also have their "shortcut" JSON field passed to the desktop entrance manager.
 * A non-empty push ID on registration is forwarded to PlatformImpl, while the status callbacks
 * only log. The notification builder hook sets the status bar and large icons after the base class
 * has set up the builder.
 */
package com.alnovia.roamingpay.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.util.Logger;
import com.alnovia.roamingpay.util.ShortcutUtils;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.update.PlatformImpl;
import com.meizu.update.component.MzUpdatePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMsgReceiver extends MzPushMessageReceiver {

    @Override
    public void onMessage(Context context, String data) {
        Logger.info("MyPushMsgReceiver","onMessage : data="+data);
        MzUpdatePlatform.handlePushMsg(context, data);

        // The contains check only scans the raw text, so the payload can pass it and still lack a
        // top-level "shortcut" key.
        if (!TextUtils.isEmpty(data) && data.contains("shortcut")) {
            String shortcutData = null;
            try {
                JSONObject jobj = new JSONObject(data);
                // getString throws JSONException when data is not a JSON object or has no
                // "shortcut" key. The exception is swallowed, so updateFromPush is still called,
                // but with null.
                shortcutData = jobj.getString("shortcut");
            } catch (JSONException e) {
            }
            ShortcutUtils.DeskEntranceMgr.updateFromPush(context.getApplicationContext(), shortcutData);
        }
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        Logger.info("MyPushMsgReceiver","onMessage : intent="+intent);
        // Intent messages are only forwarded; shortcut handling applies to string payloads alone.
        MzUpdatePlatform.handlePushMsg(context, intent);
    }

    @Override
    public void onRegister(Context context, String pushId) {
        Logger.debug("MyPushMsgReceiver", "onRegister : " + pushId);
        // Null or empty IDs return before PlatformImpl is told about the registration.
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        PlatformImpl.handlePushRegister(context);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        Logger.debug("MyPushMsgReceiver", "onUnRegister, success: " + b);
    }

    // 用于自定义通知栏样式
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // The base setup runs first, so the two icon settings below are applied on top of whatever
        // it configured.
        super.onUpdateNotificationBuilder(pushNotificationBuilder);
        pushNotificationBuilder.setStatusBarIcon(R.drawable.ic_stat_notify_guojiliuliang);
        pushNotificationBuilder.setLargeIcon(R.drawable.ic_app);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger.debug("MyPushMsgReceiver", "onRegisterStatus : " + registerStatus);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger.debug("MyPushMsgReceiver", "onUnRegisterStatus : " + unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Logger.info("MyPushMsgReceiver", "onSubTagsStatus " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger.info("MyPushMsgReceiver", "onSubAliasStatus " + subAliasStatus);
    }

}
