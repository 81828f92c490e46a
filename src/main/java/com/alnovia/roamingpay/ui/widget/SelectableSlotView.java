/*
 * A RelativeLayout that flips its activated state on each click, copies the state to every direct
 * child, and reports it to an optional listener. The listener fires on every setActivated call,
 * even one that leaves the state unchanged.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SelectableSlotView extends RelativeLayout implements View.OnClickListener {

    private OnCheckStateListener checkStateListener;

    public SelectableSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * Children are updated before the listener runs, so the listener sees them already in the new
     * state.
     */
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setActivated(activated);
        }

        if (checkStateListener != null) {
            checkStateListener.onCheckStateChanged(this, activated);
        }
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    public void toggle() {
        setActivated(!isActivated());
    }

    public void setOnCheckStateListener(OnCheckStateListener listener) {
        this.checkStateListener = listener;
    }

    public interface OnCheckStateListener {
        void onCheckStateChanged(View view, boolean checked);
    }
}
