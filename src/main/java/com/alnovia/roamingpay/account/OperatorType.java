/*
 * Returns a two-letter operator code cached in a static field. It is either a value set through
 * setOperatorCode or one derived from the first true of three operator feature flags, with "OC"
 * when none is set.
 */
package com.alnovia.roamingpay.account;

import android.text.TextUtils;

import com.alnovia.roamingpay.wrapper.SystemFeatureFlags;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class OperatorType {
    private static String operatorCode;

    public static void setOperatorCode(String operatorCodeName) {
        operatorCode = operatorCodeName;
    }

    public static String getOperatorCode() {
        RoamingPayUtils.loadTestDeviceInfo();
        // An empty or null code counts as unset, so setOperatorCode("") makes the next call derive
        // it again.
        if (!TextUtils.isEmpty(operatorCode)) {
            return operatorCode;
        }
        if (SystemFeatureFlags.chinaMobile) {
            operatorCode = "CM";
        } else if (SystemFeatureFlags.chinaUnicom) {
            operatorCode = "CU";
        } else if (SystemFeatureFlags.chinaTelecom) {
            operatorCode = "CT";
        } else {
            operatorCode = "OC";
        }
        return operatorCode;
    }
}
