/*
 * Stand-in for the push SDK's receiver base (outside code): it reads the push broadcast
 * (PushManager.ACTION_RECEIVE) and hands it to the callbacks; a notification message is shown
 * with the builder the app customises.
 */
package com.meizu.cloud.pushsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Only the register message (onRegister, then onRegisterStatus with just the push id),
 * notifications and plain messages are dispatched here, so onUnRegister, onPushStatus,
 * onUnRegisterStatus, onSubTagsStatus and onSubAliasStatus are never called by this stub, whereas
 * the real SDK reports those results to them.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(PushManager.EXTRA_TYPE);
        if (PushManager.TYPE_REGISTER.equals(type)) {
            String pushId = intent.getStringExtra(PushManager.EXTRA_PUSH_ID);
            onRegister(context, pushId);
            RegisterStatus status = new RegisterStatus();
            status.setPushId(pushId);
            onRegisterStatus(context, status);
        } else if (PushManager.TYPE_NOTIFICATION.equals(type)) {
            showNotification(context, intent);
        } else {
            String data = intent.getStringExtra(PushManager.EXTRA_DATA);
            if (data != null) {
                onMessage(context, data);
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void showNotification(Context context, Intent intent) {
        PushNotificationBuilder builder = new PushNotificationBuilder();
        onUpdateNotificationBuilder(builder);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            nb = new Notification.Builder(context, "push");
        } else {
            nb = new Notification.Builder(context);
        }
        nb.setSmallIcon(builder.getStatusBarIcon() != 0 ? builder.getStatusBarIcon() : android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"));
        nm.notify(intent.getIntExtra("notify_id", 1), nb.build());
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public void onUpdateNotificationBuilder(PushNotificationBuilder builder) {
    }

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);
}
