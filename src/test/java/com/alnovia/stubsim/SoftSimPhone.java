package com.alnovia.stubsim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * For the start and the tests: does the phone's part around the soft-SIM card stand-ins. It serves
 * SoftSimCardService and SimControlCardService under the intents the app binds them with, gives the
 * phone two empty SIM slots and an empty card, and applies each slot change the card reports to Robolectric's
 * telephony: the slot's subscription in the active list (which tells the subscription listeners)
 * and the slot's SIM state. A slot may also hold a physical SIM, which a soft SIM enabled there
 * stands in for until it leaves. The phone's telephony service answers the app's questions of
 * whether a slot holds a card (a ready SIM) and whether the radio is on (it is).
 */
public final class SoftSimPhone implements SoftSimCard.Listener {

    private final Application app;
    /**
     * One entry per slot. Null means no physical SIM is in that slot, and only insertSim fills an
     * entry.
     */
    private final SubscriptionInfo[] physical = new SubscriptionInfo[SoftSimCard.SLOT_COUNT];

    private SoftSimPhone(Application app) {
        this.app = app;
    }

    public static SoftSimPhone install(Application app) {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        // The phone count and the active modem count are both set, so either API reports the same
        // slot count.
        tm.setPhoneCount(SoftSimCard.SLOT_COUNT);
        tm.setActiveModemCount(SoftSimCard.SLOT_COUNT);
        for (int slot = 0; slot < SoftSimCard.SLOT_COUNT; slot++) {
            tm.setSimState(slot, TelephonyManager.SIM_STATE_ABSENT);
        }
        SoftSimPhone phone = new SoftSimPhone(app);
        // The card is reset with this phone as its listener, so each slot change it reports
        // reaches onSlotChanged.
        SoftSimCard.of(app).reset(phone);
        serve(app, SoftSimCardService.class, SoftSimCardService.bindIntent());
        serve(app, SimControlCardService.class, SimControlCardService.bindIntent());
        // The proxy is registered under the name "phone", so looking up the telephony service by
        // that name reaches it.
        ShadowServiceManager.addBinderService("phone", ITelephony.class, telephony(app.getSystemService(TelephonyManager.class)));
        return phone;
    }

    /** Puts a physical SIM (subscription id 100 + slot) in the slot. */
    public void insertSim(int slot) {
        // Id 100 + slot matches the "subscription" extra that registerOn sends. The last ICCID
        // digit is the slot, so each slot's SIM is distinct.
        physical[slot] = SubscriptionInfoBuilder.newBuilder().setId(100 + slot).setIccId("8986000000000000" + slot)
                .setSimSlotIndex(slot).setDisplayName("SIM " + (slot + 1)).setCarrierName("China Mobile")
                .setMcc("460").setMnc("00").buildSubscriptionInfo();
        // A null profile publishes the slot as having no soft SIM enabled, so the physical SIM
        // enters the active list and the slot turns ready.
        onSlotChanged(slot, null);
    }

    /** The physical SIM in the slot registers on a network (its MCC and MNC), as the phone then tells. */
    public void registerOn(int slot, String plmn) {
        ServiceState ss = new ServiceState();
        ss.setState(ServiceState.STATE_IN_SERVICE);
        ss.setDataRegState(ServiceState.STATE_IN_SERVICE);
        ss.setOperatorName(plmn, plmn, plmn);
        Bundle extras = new Bundle();
        // This writes the state into the extras layout that receivers of the service-state
        // broadcast read back.
        ss.fillInNotifierBundle(extras);
        // Slot, phone and subscription are all sent for the same SIM, with the subscription id
        // matching insertSim's 100 + slot.
        app.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtras(extras)
                .putExtra("slot", slot).putExtra("phone", slot).putExtra("subscription", 100 + slot));
    }

    /**
     * The phone's telephony service, for what the app asks it through reflection: a slot holds a
     * card while its SIM is ready, and the radio is on. Anything else answers nothing (false, 0).
     */
    private static ITelephony telephony(final TelephonyManager tm) {
        return (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(), new Class<?>[] {ITelephony.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch (method.getName()) {
                            case "hasIccCardUsingSlotIndex":
                                // args[0] is the slot index. onSlotChanged sets READY for a soft
                                // profile or a physical SIM alike.
                                return tm.getSimState((Integer) args[0]) == TelephonyManager.SIM_STATE_READY;
                            case "isRadioOnForSubscriber":
                                return true;
                            case "asBinder":
                                // A non-null binder is returned for any caller that asks the
                                // service for one.
                                return new Binder();
                            case "toString":
                                return "phone";
                            default:
                                // A proxy returning null for a primitive return type throws
                                // NullPointerException, so boolean, int and long get their zero
                                // instead.
                                Class<?> type = method.getReturnType();
                                if (type == boolean.class) {
                                    return false;
                                }
                                return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                        }
                    }
                });
    }

    /** Binding the intent hands out the binder of a created service of that type. */
    private static void serve(Application app, Class<? extends Service> type, Intent intent) {
        // The service is created before onBind, as the system would do, and its binder is what a
        // bind of that intent then receives.
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    @Override
    public void onSlotChanged(int slot, SoftSimCard.Profile profile) {
        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        List<SubscriptionInfo> subs = new ArrayList<SubscriptionInfo>();
        // The new list starts from the current one minus this slot's entry, so the other slots
        // keep their subscriptions.
        List<SubscriptionInfo> current = sm.getActiveSubscriptionInfoList();
        if (current != null) {
            for (SubscriptionInfo info : current) {
                if (info.getSimSlotIndex() != slot) {
                    subs.add(info);
                }
            }
        }
        // No profile means the soft SIM left, and the physical SIM, if any, comes back. A profile
        // hides the physical SIM while it stands in.
        if (profile == null && physical[slot] != null) {
            subs.add(physical[slot]);
        } else if (profile != null) {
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
        // The SIM state is set before the list is published, so listeners told of the new list
        // already see the slot's state.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(slot,
                profile != null || physical[slot] != null ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(sm).setActiveSubscriptionInfoList(subs);
    }
}
