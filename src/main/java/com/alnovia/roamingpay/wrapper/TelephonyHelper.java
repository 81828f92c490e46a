/*
 * Wraps TelephonyManager, ITelephony and global settings calls, most made by reflection, for SIM
 * presence, SIM and radio state, data and roaming switches, SIM count and network types. Each
 * reflective call has a fixed fallback in place of an exception, so a failure looks like an
 * ordinary answer: false, 0, 1, an empty string or true depending on the method. Several methods
 * fetch the app context themselves and react differently when it is missing.
 */
package com.alnovia.roamingpay.wrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.Reflector;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class TelephonyHelper
{
    public static boolean hasIccCard(TelephonyManager telephonyManager, int slot) {
        boolean z = false;
        try {
            // Any of the three caught exceptions reports no card.
            return ((Boolean) Reflector.invokeMethodWithArg(telephonyManager, slot, "hasIccCard", Integer.TYPE)).booleanValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return z;
        }
    }

    public static boolean getDataEnabled(TelephonyManager telephonyManager, int slot) {
        boolean z = false;
        try {
            // Same pattern as hasIccCard: the per-slot overload is called by name and a failure
            // reads as data disabled.
            return ((Boolean) Reflector.invokeMethodWithArg(telephonyManager, slot, "getDataEnabled", Integer.TYPE)).booleanValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return z;
        }
    }

    public static boolean isSoftSimDataEnabled() {
        boolean z = false;
        Context appContext = FlymeEnvironment.getAppContext();
        if (appContext == null) {
            // Without an app context the data switch is assumed on.
            return true;
        }
        try {
            // The setting key gets the soft-SIM subscription id appended, e.g. id 2 reads
            // mobile_data2; 0 means off and any other value on.
            if (Settings.Global.getInt(appContext.getContentResolver(), "mobile_data" + SoftSimUtils.getSoftSimSubId()) == 0) {
                z = false;
            } else {
                z = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            // When that setting is absent the system property decides, compared case-insensitively
            // with true; a null property gives false.
            z = "true".equalsIgnoreCase(SystemPropertyReader.getSystemProperty("ro.com.android.mobiledata"));
        }
        LogUtils.debug("TelephonyManagerWrapper", "getSoftSimDataEnabled() " + z);
        return z;
    }

    public static boolean isDataOnRoamingEnabled() {
        boolean z = false;
        Context appContext = FlymeEnvironment.getAppContext();
        if (appContext == null) {
            // Unlike the data check, a missing app context reports roaming as off.
            return false;
        }
        // getIntWithSubId returns 1 when its reflective call fails, so a failure reads as roaming
        // enabled.
        if (getIntWithSubId(appContext.getContentResolver(), "data_roaming", SoftSimUtils.getSoftSimSubId()) != 0) {
            z = true;
        }
        LogUtils.debug("TelephonyManagerWrapper", "getDataOnRoamingEnabled() " + z);
        return z;
    }

    public static int getSimCount(TelephonyManager telephonyManager) {
        try {
            return ((Integer) Reflector.invokeNoArgMethod(telephonyManager, "getSimCount")).intValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            // A failed call assumes a single SIM.
            return 1;
        }
    }

    public static int getIntWithSubId(ContentResolver contentResolver, String str, int subId) {
        try {
            // Calls the static TelephonyManager.getIntWithSubId(ContentResolver, String, int)
            // reflectively, boxing the id to match Integer.TYPE.
            return ((Integer) Reflector.invokeStaticMethod("android.telephony.TelephonyManager", new Object[]{contentResolver, str, Integer.valueOf(subId)}, "getIntWithSubId", new Class[]{ContentResolver.class, String.class, Integer.TYPE})).intValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Ready means the radio is on and the SIM state is SIM_STATE_READY; either failing gives false.
     */
    public static boolean isSimReady(TelephonyManager telephonyManager, int slot) {
        boolean z = false;
        try {
            // The slot is passed to isRadioOnForSubscriber, which maps it to a subscription id.
            if (!isRadioOnForSubscriber(slot) || getSimState(telephonyManager, slot) != TelephonyManager.SIM_STATE_READY) {
                return false;
            }
            z = true;
            return z;
        } catch (Exception e) {
            // An exception from either check is logged and printed, and the result stays false.
            Reflector.logReflectFailure(e);
            e.printStackTrace();
        }
        return z;
    }

    public static boolean isRadioOnForSubscriber(int subscriber) {
        boolean booleanValue = false;
        try {
            // Any exception while obtaining or calling the service leaves the result false; the
            // outcome is logged either way.
            Object phoneService = TelephonyServices.getPhoneService();
            int subId = SoftSimUtils.getSubId(subscriber);
            // From version 6 the two-argument overload also receives the package name; below 6
            // only the subscription id is passed.
            if (RoamingPayUtils.getAndroidVersion() >= 6) {
                booleanValue = ((Boolean) Reflector.invokeMethod(phoneService, new Object[]{Integer.valueOf(subId), "com.alnovia.roamingpay"}, "isRadioOnForSubscriber", Integer.TYPE, String.class)).booleanValue();
            } else {
                booleanValue = ((Boolean) Reflector.invokeMethodWithArg(phoneService, subId, "isRadioOnForSubscriber", Integer.TYPE)).booleanValue();
            }
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
            e.printStackTrace();
        }
        LogUtils.debug("TelephonyManagerWrapper", "isRadioOnForSubscriber(" + subscriber + ") " + booleanValue);
        return booleanValue;
    }

    public static int getSimState(TelephonyManager telephonyManager, int slot) {
        int i = 0;
        try {
            return ((Integer) Reflector.invokeMethodWithArg(telephonyManager, slot, "getSimState", Integer.TYPE)).intValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            Reflector.logReflectFailure(e);
            e.printStackTrace();
            // 0 equals TelephonyManager.SIM_STATE_UNKNOWN, so on failure isSimReady reports false.
            return i;
        }
    }

    public static String getSubscriberId(TelephonyManager telephonyManager, int subId) {
        String str = "";
        try {
            // The argument goes unchanged to getSubscriberId(int); failure returns the empty
            // initial value.
            return (String) Reflector.invokeMethodWithArg(telephonyManager, subId, "getSubscriberId", Integer.TYPE);
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return str;
        }
    }

    public static int getVoiceNetworkType(int slot) {
        try {
            // Each network-type reader fetches the TelephonyManager from the app context on every
            // call; a null context throws NullPointerException, which is caught and gives 0.
            return ((Integer) Reflector.invokeMethodWithArg((TelephonyManager) FlymeEnvironment.getAppContext().getSystemService("phone"), Integer.valueOf(slot), "getVoiceNetworkType", Integer.TYPE)).intValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getDataNetworkType(int slot) {
        try {
            // Same lookup and fallback of 0 as the voice reader, for the data network type.
            return ((Integer) Reflector.invokeMethodWithArg((TelephonyManager) FlymeEnvironment.getAppContext().getSystemService("phone"), Integer.valueOf(slot), "getDataNetworkType", Integer.TYPE)).intValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getNetworkClass(int slot) {
        try {
            // Same lookup and fallback of 0, calling getNetworkClass for the slot.
            return ((Integer) Reflector.invokeMethodWithArg((TelephonyManager) FlymeEnvironment.getAppContext().getSystemService("phone"), Integer.valueOf(slot), "getNetworkClass", Integer.TYPE)).intValue();
        } catch (NoSuchMethodException | IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
