/*
 * Runs an update check on a background thread while a wait dialog blocks the activity, then turns
 * the outcome into an end callback. startCheck shows the dialog and starts an AsyncTask that calls
 * mBaseChecker.invoke(false); onPostExecute dismisses the dialog and passes the result to
 * endSuccess or endError on the checker. mCheckListener, handed to the checker, maps check codes
 * to end codes, handing a found update to UpdateDisplayManager or notifying the outer
 * UpdateEndListener. Cancelling the dialog cancels the task and calls endCancel instead.
 */
package com.meizu.update.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.display.UpdateDisplayManager;
import com.meizu.update.util.WidgetHelper;

public class BlockUiChecker {
    private BaseChecker mBaseChecker;
    private Activity mActivity;
    private ProgressDialog mWaitDialog;
    private AsyncTask<Void, Void, UpdateInfo> mCheckTask;
    private UpdateEndListener mOutListener;
    private UpdateInfo mUpdateInfo;

    public BlockUiChecker(Activity activity, UpdateEndListener endListener, String waitDialogTip, long timeOutMs) {
        mActivity = activity;
        mOutListener = endListener;
        // Field initializers run before the constructor body, so mCheckListener is already set
        // when it is passed here.
        mBaseChecker = new BaseChecker(activity, mCheckListener, timeOutMs);

        // A null or empty tip rejects construction, but only after mBaseChecker has been created.
        if(TextUtils.isEmpty(waitDialogTip)) {
            throw new IllegalArgumentException("waitTip cant be empty!");
        }
        mWaitDialog = WidgetHelper.getWaitDialog(activity);
        mWaitDialog.setMessage(waitDialogTip);
        // Cancelling the dialog interrupts the running task and reports a cancel through the
        // checker in place of a result.
        mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask();
                mBaseChecker.endCancel();
            }
        });
    }

    public void startCheck() {
        // A missing, finishing or destroyed activity makes the call a no-op: no dialog is shown
        // and no callback follows.
        if(mActivity==null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        showWaitDialog();
        // Each call builds a new task, and mCheckTask keeps only the latest one, so the cancel
        // listener affects that task alone.
        mCheckTask = new AsyncTask<Void, Void, UpdateInfo>() {
            @Override
            protected UpdateInfo doInBackground(Void... params) {
                return mBaseChecker.invoke(false);
            }

            @Override
            protected void onPostExecute(UpdateInfo updateInfo) {
                // If the activity went away during the check, the result is dropped: the dialog is
                // not dismissed and neither end method runs.
                if(mActivity==null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                    return;
                }
                dismissWaitDialog();
                // A null result from invoke counts as an error.
                if(updateInfo!=null) {
                    mBaseChecker.endSuccess(updateInfo);
                } else {
                    mBaseChecker.endError();
                }
            }
        };
        mCheckTask.execute();
    }

    private void showWaitDialog() {
        if(mWaitDialog!=null) {
            mWaitDialog.show();
        }
    }

    private void dismissWaitDialog() {
        if(mWaitDialog!=null) {
            mWaitDialog.dismiss();
        }
    }

    private void cancelTask() {
        if(mCheckTask!=null) {
            mCheckTask.cancel(true);
        }
    }

    /**
     * mUpdateInfo is passed along unchanged, so it is null until a code 0 result has been stored.
     */
    private void notifyListener(int stateCode) {
        if(mOutListener!=null) {
            mOutListener.onUpdateEnd(stateCode, mUpdateInfo);
        }
    }

    private CheckListener mCheckListener = new CheckListener() {

        @Override
        public void onCheckEnd(int stateCode, UpdateInfo updateInfo) {
            // check result codes are translated into update end codes
            switch (stateCode) {
                // Code 0 with an update records the check time and hands over to
                // UpdateDisplayManager with the outer listener, so notifyListener is not called
                // here; without an update, end code 0 is reported.
                case 0:
                    mUpdateInfo = updateInfo;
                    if(mUpdateInfo.mExistsUpdate) {
                        CheckInterval.markLastCheckUpdateTime(mActivity);
                        UpdateDisplayManager displayManager =
                                new UpdateDisplayManager(mActivity, mOutListener, updateInfo, false);
                        displayManager.display();
                    } else {
                        notifyListener(0);
                    }

                    break;
                // Code 1 passes through as 1 and code 2 becomes 4; any other code gives no
                // callback.
                case 1:
                    notifyListener(1);
                    break;
                case 2:
                    notifyListener(4);
                    break;
                default:
                    break;
            }
        }
    };
}
