/*
 * Reads the SIM operator, per-slot readiness and the line number from the telephony service, using
 * reflection for slot-indexed calls. getSimOperator depends on hasSim, which probes slots 0 and 1,
 * and falls back to slot 1's subscription when the default operator is empty. Failures are printed
 * and replaced by empty, false or zero results.
 */
package sdk.meizu.traffic.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

import sdk.meizu.traffic.util.reflect.ReflectWrapper;

public class SimInfo {

    // Eleven digits starting with 1
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[0-9]{10}$");

    /**
     * Example: if a slot is ready and the default call returns "", the operator comes from the
     * reflective getSimOperator call with slot 1's subscription id; it stays "" if that call
     * throws.
     */
    public static String getSimOperator(TelephonyManager telephonyManager) {
        String operator = "";
        if (hasSim(telephonyManager)) {
            operator = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                // Fall back to the operator of the subscription in slot 1
                try {
                  operator =
                      (String) ReflectUtils.invokeMethod(telephonyManager, "getSimOperator", new Class[]{int.class}, new Object[]{getSubscriptionId(1)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return operator;
    }

    public static String getDefaultSimOperator(Context context) {
        return getSimOperator((TelephonyManager) context.getSystemService("phone"));
    }

    public static boolean hasSim(TelephonyManager telephonyManager) {
        return isSimReady(telephonyManager, 0) || isSimReady(telephonyManager, 1);
    }

    /**
     * Returns false for any state other than READY, and also when the reflective call fails, for
     * example when the slot-indexed getSimState method is absent.
     */
    public static boolean isSimReady(TelephonyManager telephonyManager, int slot) {
        boolean simReady = false;
        try {
            int state = (Integer) ReflectWrapper.wrap(telephonyManager)
                    .invoke("getSimState", new Class[]{int.class}, slot).get();
            boolean isSimReady = TelephonyManager.SIM_STATE_READY == state;
            Log.v("TelephonyManager", "slotId " + slot + " getSimState " + state);
            simReady = isSimReady;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simReady;
    }

    /**
     * Takes the first id from the array that getSubId returns for the slot. It returns 0 when that
     * array is null or empty, or when the call fails.
     */
    private static long getSubscriptionId(int slot) {
        long subId = 0;
        try {
            int[] ret = (int[]) ReflectWrapper.forClass("android.telephony.SubscriptionManager")
                    .invoke("getSubId", new Class[]{int.class}, slot).get();
            if (ret != null && ret.length > 0) {
                subId = ret[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subId;
    }

    public static String getPhoneNumber(Context context) {
        return normalizePhoneNumber(
            ((TelephonyManager) context.getSystemService("phone")).getLine1Number()
        );
    }

    /**
     * Removes every "+86", then keeps the number only if it is exactly 11 digits starting with 1.
     * Example: "+8613812345678" becomes "13812345678", but "8613812345678" stays 13 digits and
     * yields "". Null also yields "".
     */
    private static String normalizePhoneNumber(String phoneNum) {
        if (!(phoneNum == null || !phoneNum.contains("+86"))) {
            phoneNum = phoneNum.replace("+86", "");
        }
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        }
        if (PHONE_PATTERN.matcher(phoneNum).matches()) {
            return phoneNum;
        }
        Log.w("checkNormalizePhoneNum", "Invalidate local phone number:" + phoneNum);
        return "";
    }
}
