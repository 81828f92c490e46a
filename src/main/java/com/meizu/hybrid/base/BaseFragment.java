/*
 * Holds what hybrid fragments share: the activity as context, a dialog builder for it, and a
 * handler on the main looper whose messages reach handleMessage on the main thread.
 */
package com.meizu.hybrid.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.meizu.hybrid.util.AlertDialogBuilder;

/**
 * Base of the hybrid fragments: the host context, a main-thread handler that hands its messages
 * to handleMessage, and a dialog builder.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected AlertDialogBuilder dialogBuilder;
    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    /**
     * Call once attached, as getActivity is null while the fragment is detached.
     */
    protected void initFragment() {
        context = getActivity();
        dialogBuilder = AlertDialogBuilder.create(context);
    }

    protected void handleMessage(Message msg) {
    }
}
