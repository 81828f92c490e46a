package com.alnovia.roamingpay.test;

import android.content.Context;

import com.alnovia.roamingpay.util.AutoTester;
import com.alnovia.roamingpay.util.DebugHelper;

/**
 * Entry of the activation auto test: with the tester switch on, it picks up the saved test state
 * and resumes a run that was in progress.
 */
public class Tester {

    public static void startTest(Context context) {
        // With the tester switch off, which DebugHelper leaves off, nothing is started.
        if (!DebugHelper.rpTesterEnabled) {
            return;
        }
        AutoTester.init(context);
        AutoTester.recoverAutoTest(context);
    }
}
