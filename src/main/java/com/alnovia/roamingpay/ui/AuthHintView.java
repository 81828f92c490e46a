/*
 * Keeps a hint container visible only while at least one of its icon, text or button children is
 * visible. setHint changes the text child first and then recomputes the container's visibility
 * from all three children. A null container is accepted: the child fields then stay null and every
 * method does nothing.
 */
package com.alnovia.roamingpay.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovia.roamingpay.R;

@SuppressWarnings("WeakerAccess")
public class AuthHintView {
    private ViewGroup mContainer;
    private ImageView mIconView;
    private TextView mTextView;
    private TextView mButton;

    /**
     * The three children are looked up once here, so later calls act on the views found at
     * construction time.
     */
    AuthHintView(ViewGroup container) {
        mContainer = container;
        if (mContainer != null) {
            mIconView = (ImageView)mContainer.findViewById(R.id.icon);
            mTextView = (TextView)mContainer.findViewById(R.id.text);
            mButton = (TextView)mContainer.findViewById(R.id.btn);
        }
    }

    void setContainerVisible(boolean visible) {
        if (mContainer != null) {
            mContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The container stays shown if any child is VISIBLE, despite the name iconVisible. For
     * example, a GONE text with a VISIBLE button still shows the container, while three GONE
     * children hide it.
     */
    private void updateContainerVisibility() {
        boolean iconVisible = false;
        if (mIconView != null) {
            iconVisible = mIconView.getVisibility() == View.VISIBLE;
        }
        if (!iconVisible && mTextView != null) {
            iconVisible = mTextView.getVisibility() == View.VISIBLE;
        }
        if (!iconVisible && mButton != null) {
            iconVisible = mButton.getVisibility() == View.VISIBLE;
        }
        setContainerVisible(iconVisible);
    }

    void setHint(boolean visible, CharSequence text) {
        if (mTextView != null) {
            // A null text keeps the text set earlier and only changes its visibility.
            if (text != null) mTextView.setText(text);
            mTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Runs even without a text view, so a hint that cannot be shown still hides an otherwise
        // empty container.
        updateContainerVisibility();
    }
}
