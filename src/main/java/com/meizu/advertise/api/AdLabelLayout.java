/*
 * A LinearLayout that hands its ad label and close-button handling to a LabelLayoutProxy. The
 * proxy is built and bound to this layout during construction, and the listener setter and both
 * view getters simply forward to it.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.meizu.advertise.label.LabelLayoutProxy;

public class AdLabelLayout extends LinearLayout {

    private LabelLayoutProxy labelHelper;

    public AdLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context);
    }

    public AdLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(context);
    }

    /**
     * Both constructors call this after super, so labelHelper is set before any public method
     * forwards to it. init receives this layout as the host the proxy works on.
     */
    private void initHelper(Context context) {
        labelHelper = new LabelLayoutProxy(context);
        labelHelper.init(context, this);
    }

    /**
     * @param callback 关闭的监听接口
     */
    public void setOnCloseListener(SimpleCallback callback) {
        labelHelper.setOnCloseListener(callback);
    }

    public TextView getLabelView() {
        return labelHelper.getLabelView();
    }

    public ImageView getCloseView() {
        return labelHelper.getCloseView();
    }
}
