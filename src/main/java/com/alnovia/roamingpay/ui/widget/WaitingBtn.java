/*
 * A ProgressBarBtn that sets the inherited enabled flag to false and logTag to "WaitingBtn" when
 * constructed.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class WaitingBtn extends ProgressBarBtn {
    public WaitingBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = false;
        this.logTag = "WaitingBtn";
    }
}
