/*
 * Forwards each Intent it receives, at creation or through onNewIntent, to RootActivity and closes
 * itself; onCreate then sets the desk-entrance flag.
 */
package com.alnovia.roamingpay.userintent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.ShortcutUtils;

/**
 * 入口。把收到的 Intent 转交给 RootActivity。
 */
public class EntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("UserIntentActivity", "onCreate()...");
        forwardToRoot(getIntent());
        // 标记用户进入
        ShortcutUtils.DeskEntranceMgr.needUserEnter = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.info("UserIntentActivity", "onNewIntent()...");
        forwardToRoot(intent);
    }

    private void forwardToRoot(Intent intent) {
        // Finishing before the start keeps this activity off the back stack.
        finish();
        // setClassName retargets the same Intent, so its action, data and extras reach
        // RootActivity.
        startActivity(intent.setClassName("com.alnovia.roamingpay",
                RootActivity.class.getName()));
    }

}
