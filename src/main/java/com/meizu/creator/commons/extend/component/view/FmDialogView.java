/*
 * Dialog that inflates a container layout and, on creation, adds one caller-supplied view to it.
 * The view and the outside-touch flag are read once in onCreate, so they must be set before the
 * dialog is first shown.
 */
package com.meizu.creator.commons.extend.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.creator.commons.R;

public class FmDialogView extends Dialog {

    private View mView;
    private LinearLayout mContainer;
    private boolean isCancel;

    public FmDialogView(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog);
        setCanceledOnTouchOutside(isCancel);
        initView();
    }

    /**
     * Only records the flag, which onCreate applies as the outside-touch cancel setting; the base
     * dialog's own cancelable state is not changed here.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        isCancel = cancelable;
    }

    public void addDialogView(View view) {
        this.mView = view;
    }

    private void initView() {
        mContainer = (LinearLayout) findViewById(R.id.container);
        if (mView != null) {
            mContainer.addView(mView);
        }
    }

    /**
     * Detaches the hosted view and drops the container reference; safe to call before onCreate
     * because of the null check.
     */
    public void onDestroy() {
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
    }
}
