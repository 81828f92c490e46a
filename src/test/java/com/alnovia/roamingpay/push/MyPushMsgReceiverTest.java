/*
 * Sends the push SDK's receive broadcast, as a notification-type message titled Offer, to the
 * app's own package. It then checks that the notification the app posts uses the app's status-bar
 * icon.
 */
package com.alnovia.roamingpay.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnovia.roamingpay.R;
import com.meizu.cloud.pushsdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPushMsgReceiverTest {

    @Test
    public void pushedNoticeShowsWithTheAppsStatusBarIcon() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(PushManager.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushManager.EXTRA_TYPE, PushManager.TYPE_NOTIFICATION)
                .putExtra("title", "Offer"));
        // Runs the queued broadcast delivery on the main looper; without this step there is no
        // notification to read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; if none was posted, get(0) throws.
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_stat_notify_guojiliuliang, notice.getSmallIcon().getResId());
    }
}
