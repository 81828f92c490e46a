/*
 * Checks that the low-remaining-data broadcast makes the app post exactly one notification, and
 * that tapping it sends the buy-global-data action, which the manifest resolves to
 * UserIntentActivity.
 */
package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnovia.roamingpay.userintent.UserIntentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void lowDataBroadcastPostsANoticeThatLeadsToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent("flyme.intent.action.REMAINING_DATA_NOT_ENOUGH"));
        // Broadcast receivers run on the main looper, so it is idled before the notification count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(nm).size());
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("流量不足", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent gives back the intent wrapped in the notice's PendingIntent, which is
        // what a tap would send.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("com.meizu.intent.action.TO_BUY_GLOBAL_DATA", tap.getAction());
        assertEquals(UserIntentActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }
}
