/*
 * Turns a notification tap into a page launch. The path from the broadcast is wrapped in a
 * JsParams and serialized to JSON, and a NavigatorActivity is started with it, the app id and
 * launcher type 2.
 */
package com.meizu.creator.commons.extend.module.navigator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.creator.commons.extend.data.JsParams;
import com.meizu.creator.commons.extend.module.NotificationModule;
import com.meizu.creator.commons.extend.module.navigator.NavigatorActivity;

/**
 * A tap on a page's notification: opens the page the notification names.
 */
public class PendingIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra(NotificationModule.EXTRA_PATH);
        // With no path there is nothing to open, so the tap is dropped.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        JsParams params = new JsParams();
        params.setUrl(path);
        Intent page = new Intent(context, NavigatorActivity.class);
        page.putExtra("extra_launcher_app_data", JSON.toJSONString(params));
        page.putExtra("appid", intent.getStringExtra(NotificationModule.EXTRA_APP_ID));
        page.putExtra("launcher_type", 2);
        // Needed because a receiver's context is not an activity, so the page has to start in a
        // new task.
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(page);
    }
}
