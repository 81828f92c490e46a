/*
 * Weex module with two methods that each show a short CompleteToast in the application context:
 * one shows the text alone, the other adds a failure icon beside it.
 */
package com.alnovia.weexmanager;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.meizu.common.widget.CompleteToast;
import com.taobao.weex.common.WXModule;

public class ToastModule extends WXModule {
    @com.taobao.weex.a.b(a = true)
    public void showCompleteToast(String toastText) {
        CompleteToast completeToast = CompleteToast.makeText(FlymeEnvironment.getAppContext(), toastText, Toast.LENGTH_SHORT);
        completeToast.show();
    }

    @com.taobao.weex.a.b(a = true)
    public void showFailToast(String toastText) {
        // The failure icon is loaded from app resources on every call, through the application
        // context rather than an activity.
        Drawable normalDrawable = FlymeEnvironment.getAppContext().getResources().getDrawable(R.drawable.ic_fail_cry);
        CompleteToast completeToast = CompleteToast.makeText(FlymeEnvironment.getAppContext(), toastText, normalDrawable, Toast.LENGTH_SHORT);
        completeToast.show();
    }
}
