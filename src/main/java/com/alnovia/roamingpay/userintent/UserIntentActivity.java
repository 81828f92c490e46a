/*
 * Runs as a pass-through activity that forwards two purchase actions to RootActivity and passes
 * VIEW links to UriIntentHandler. It then picks the window transition based on whether anything
 * was opened. Both onCreate and onNewIntent route into handleIntent.
 */
package com.alnovia.roamingpay.userintent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

/**
 * 用户意图。处理购买相关的 Action 和 VIEW 链接。
 */
public class UserIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("UserIntentActivity", "onCreate()...");
        setTitle("");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.info("UserIntentActivity", "onNewIntent()...");
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // finish() is called first so the activity closes on every path, even when nothing is
        // handled. The rest of the method still runs before it goes away.
        finish();

        boolean result = false;
        String action = null == intent ? null : intent.getAction();
        if ("com.meizu.intent.action.TO_BUY_GLOBAL_DATA".equals(action)
                || "com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES".equals(action)) {
            // The incoming intent is reused with only its class changed, so its action, data and
            // extras reach RootActivity unchanged.
            startActivity(intent.setClassName("com.alnovia.roamingpay",
                    RootActivity.class.getName()));
            result = true;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            result = new UriIntentHandler(intent.getData()).process(this);
        }

        // A false result closes with no animation. This includes links handed to the background
        // service.
        if (result) {
            // 动画
            if (!RoamingPayUtils.isPreviousTaskLauncher(this)) {
                overridePendingTransition(R.anim.mz_activity_to_next_open_enter,
                        R.anim.mz_activity_to_next_open_exit);
            }
        } else {
            overridePendingTransition(0, 0);
        }
    }

}
