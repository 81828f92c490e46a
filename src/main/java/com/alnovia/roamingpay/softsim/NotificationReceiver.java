/*
 * Posts the insufficient-traffic notification when the remaining-data-low broadcast arrives; any
 * other action is ignored.
 */
package com.alnovia.roamingpay.softsim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnovia.roamingpay.util.NotificationMgr;

public class NotificationReceiver extends BroadcastReceiver{
    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("flyme.intent.action.REMAINING_DATA_NOT_ENOUGH".equals(intent.getAction())) {
            NotificationMgr.notifyInsufficientTraffic(context);
        }
    }
}
