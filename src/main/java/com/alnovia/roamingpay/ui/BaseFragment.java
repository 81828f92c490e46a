package com.alnovia.roamingpay.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alnovia.roamingpay.R;

/**
 * Base for fragments with an optional view with id "confirm" that routes clicks to
 * onConfirmClicked.
 */
public abstract class BaseFragment
        extends Fragment
        implements View.OnClickListener {

    /**
     * Content view created by {@link #createContentView(LayoutInflater, ViewGroup)}.
     */
    protected View contentView;

    /** Confirm button view */
    protected View confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container);
        // The confirm view may be absent from the layout. Then no click listener is set.
        confirmButton = contentView.findViewById(R.id.confirm);

        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
        return contentView;
    }

    /**
     * Create content view for current fragment.
     *
     * @return created View
     */
    protected abstract View createContentView(final LayoutInflater inflater, final ViewGroup container);

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.confirm) {
            onConfirmClicked(id);
        }
    }

    /**
     * Called when Confirm button clicked.
     *
     * @param viewId Confirm button id
     */
    protected abstract void onConfirmClicked(final int viewId);

    protected void setConfirmText(final String title) {
        // The confirm view must be a Button for this cast to succeed.
        if (confirmButton != null) {
            ((Button) confirmButton).setText(title);
        }
    }

    /**
     * Set Confirm button enabled.
     */
    public void setConfirmEnabled(final boolean enabled) {
        confirmButton.setEnabled(enabled);
    }
}
