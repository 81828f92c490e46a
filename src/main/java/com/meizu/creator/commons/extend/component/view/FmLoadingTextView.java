/*
 * Shows a base text with one to three dots after it, advanced every 500 ms by a runnable that
 * reposts itself on the view.
 */
package com.meizu.creator.commons.extend.component.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A text that shows it is still loading: one to three dots cycle after it until destroy().
 */
public class FmLoadingTextView extends TextView {
    private static final long DOT_INTERVAL = 500;
    private String mBaseText = "";
    private int mDots;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Steps 0 to 1, 1 to 2, 2 to 3, and 3 back to 1.
            mDots = mDots % 3 + 1;
            StringBuilder text = new StringBuilder(mBaseText);
            for (int i = 0; i < mDots; i++) {
                text.append('.');
            }
            FmLoadingTextView.super.setText(text);
            postDelayed(this, DOT_INTERVAL);
        }
    };

    public FmLoadingTextView(Context context) {
        super(context);
    }

    public void setText(String text) {
        mBaseText = text == null ? "" : text;
        // Removing the pending tick first keeps a single tick chain running, and run() then draws
        // the new text with one dot at once.
        removeCallbacks(mTick);
        mDots = 0;
        mTick.run();
    }

    public void destroy() {
        removeCallbacks(mTick);
    }
}
