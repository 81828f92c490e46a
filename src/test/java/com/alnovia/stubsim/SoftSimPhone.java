package com.alnovia.stubsim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * For the start and the tests: does the phone's part around the soft-SIM card stand-ins. It serves
 * SoftSimCardService and SimControlCardService under the intents the app binds them with, gives the
 * phone two empty SIM slots and an empty card, and applies each slot change the card reports to Robolectric's
 * telephony: the slot's subscription in the active list (which tells the subscription listeners)
 * and the slot's SIM state.
 */
public final class SoftSimPhone implements SoftSimCard.Listener {

    private final Application app;

    private SoftSimPhone(Application app) {
        this.app = app;
    }

    public static SoftSimPhone install(Application app) {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setPhoneCount(SoftSimCard.SLOT_COUNT);
        tm.setActiveModemCount(SoftSimCard.SLOT_COUNT);
        for (int slot = 0; slot < SoftSimCard.SLOT_COUNT; slot++) {
            tm.setSimState(slot, TelephonyManager.SIM_STATE_ABSENT);
        }
        SoftSimPhone phone = new SoftSimPhone(app);
        SoftSimCard.of(app).reset(phone);
        serve(app, SoftSimCardService.class, SoftSimCardService.bindIntent());
        serve(app, SimControlCardService.class, SimControlCardService.bindIntent());
        return phone;
    }

    /** Binding the intent hands out the binder of a created service of that type. */
    private static void serve(Application app, Class<? extends Service> type, Intent intent) {
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    @Override
    public void onSlotChanged(int slot, SoftSimCard.Profile profile) {
        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        List<SubscriptionInfo> subs = new ArrayList<SubscriptionInfo>();
        List<SubscriptionInfo> current = sm.getActiveSubscriptionInfoList();
        if (current != null) {
            for (SubscriptionInfo info : current) {
                if (info.getSimSlotIndex() != slot) {
                    subs.add(info);
                }
            }
        }
        if (profile != null) {
            subs.add(SubscriptionInfoBuilder.newBuilder()
                    .setId(profile.subId)
                    .setIccId(profile.iccid)
                    .setSimSlotIndex(slot)
                    .setDisplayName(profile.spn)
                    .setCarrierName(profile.spn)
                    .setMcc(profile.hplmn.substring(0, 3))
                    .setMnc(profile.hplmn.substring(3))
                    .buildSubscriptionInfo());
        }
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(slot,
                profile != null ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(sm).setActiveSubscriptionInfoList(subs);
    }
}
