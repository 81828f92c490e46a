/*
 * Stacks a default indeterminate ProgressBar over a centered TextView in a vertical, centered
 * LinearLayout; callers can change the text and its visibility but not the spinner.
 */
package com.meizu.creator.commons.extend.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning loading indicator with a line of text under it.
 */
public class MZLoadingView extends LinearLayout {
    private final TextView mTextView;

    /**
     * Delegates with null attributes so both constructors build the same children.
     */
    public MZLoadingView(Context context) {
        this(context, null);
    }

    public MZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the text alone,
     * leaving the spinner as it is.
     */
    public void setTextVisible(int visibility) {
        mTextView.setVisibility(visibility);
    }
}
