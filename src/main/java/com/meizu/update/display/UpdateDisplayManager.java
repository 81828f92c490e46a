/*
 * Drives the "update found" prompt, then downloads the update and hands the downloaded file to
 * InstallDisplayManager for installing. getDisplayInfo builds the prompt text and logs its
 * display; the positive choice calls download(), which shows a cancelable wait dialog and asks
 * MzUpdateComponentService for the package. The result arrives on the binder stub mResponse and is
 * posted to the main thread for handleDownloadResult. Cancelling the wait dialog sets mCanceled,
 * which overrides whatever result comes back afterwards. mManualCheck changes what is logged and
 * whether declining skips the version, so it should be set before the prompt is built.
 */
package com.meizu.update.display;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;
import com.meizu.update.util.WidgetHelper;

/**
 * 控制升级检查的类。
 */
public class UpdateDisplayManager extends DisplayBase {

  private static final String TAG = "DisplayManager";

  private UpdateEndListener mListener;

  private Handler mUiHandler;

  private ProgressDialog mWaitDialog;

  /**
   * 用户取消下载
   */
  private boolean mCanceled;

  /**
   * 是否为手动检查
   */
  private boolean mManualCheck;

  /**
   * 构造函数
   * @param context
   * @param listener
   * @param updateInfo
   * @param showSystemAlert
   */
  public UpdateDisplayManager(Context context, UpdateEndListener listener, UpdateInfo updateInfo,
      boolean showSystemAlert) {
    super(context, updateInfo);

    // Passes the caller's choice to the base class before anything else is set up.
    enableSystemAlert(showSystemAlert);

    mListener = listener;

    // The handler and wait dialog exist only with a listener; download() otherwise sends a null
    // response, so the download result never comes back here.
    if (mListener != null) {
      mUiHandler = new Handler(context.getMainLooper());
      mWaitDialog = WidgetHelper.getWaitDialog(context);
      mWaitDialog.setMessage(context.getString(R.string.mzuc_downloading));
      // This dialog is left cancelable, so back or an outside touch reaches this listener during
      // the download.
      mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // The flag is raised before the cancel request, so a result that arrives later, even a
          // success, is treated as a cancel.
          mCanceled = true;
          // [Stat]取消下载的播报
          UpdateUsageCollector.getInstance(mContext).onLog(
              UpdateUsageCollector.UpdateAction.Download_Del, mUpdateInfo.mVersionName);
          cancelDownload();
        }
      });
    }
  }

  /**
   * Binder callback from the update service; only download results matter here, and they are moved
   * to the main thread before dialogs are touched.
   */
  private IMzUpdateResponse mResponse = new IMzUpdateResponse.Stub() {
    
    @Override
    public void onInstallResult(int code, Bundle data) throws RemoteException {
      /*not used*/
    }
    
    @Override
    public void onDownloadResult(final int code, final Bundle data) throws RemoteException {
      runOnUi(new Runnable() {

        @Override
        public void run() {
          handleDownloadResult(code, data);
        }
      });
    }
  };

  /**
   * The dialog is dismissed, then a user cancel wins over any code. Code 1 ends as cancel, code 2
   * as error, and code 0 continues to install. Other codes only close the dialog.
   */
  private void handleDownloadResult(int code, Bundle data) {
    dismissWaitDialog();
    
    if (mCanceled) {
      endCancel();
      return;
    }

    switch (code) {
      case 1:
        endCancel();
        break;
      case 0:
        // The path comes from the "apk_path" entry; if it is missing or empty, the
        // InstallDisplayManager constructor throws IllegalArgumentException.
        String apkPath = data.getString("apk_path");
        // install() is called directly, so the user is not shown an install prompt. The same
        // listener is passed on so the final outcome still reaches the caller.
        new InstallDisplayManager(mContext, mListener, mUpdateInfo, apkPath).install();
        break;
      case 2:
      // 下载失败处理。
        endError();
        break;
    }
  }

  /**
   * Read by getDisplayInfo and by the negative choice, so it must be set before the prompt is
   * shown.
   */
  public void setManualCheck(boolean manualCheck) {
    mManualCheck = manualCheck;
  }
  
  public boolean isManualCheck() {
    return mManualCheck;
  }

  @Override
  public DisplayInfo getDisplayInfo() {
    // 顶部标题
    String title;
    if (TextUtils.isEmpty(getCustomTitle())) {
      title = String.format(mContext.getString(R.string.mzuc_found_update_s),
          mUpdateInfo.mVersionName);
    } else {
      title = getCustomTitle();
    }

    // 对话框描述
    String message = TextUtils.isEmpty(getCustomDesc()) ? mUpdateInfo.mVersionDesc : getCustomDesc();

    String positive;
    // On Wi-Fi the plain label is used; on other networks the label is formatted with the update
    // size.
    if (Utility.isWifiActive(mContext)) {
      positive = mContext.getResources().getString(R.string.mzuc_update_immediately);
    } else {
      positive = String.format(mContext.getResources().getString(
          R.string.mzuc_update_immediately_roaming), mUpdateInfo.mSize);
    }
    String negative = mContext.getResources().getString(R.string.mzuc_update_later);

    String icon = null;

    // [Stat]更新提示展示
    UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.UpdateDisplay_Alert,
        mUpdateInfo.mVersionName, Utility.getAppVersionString(mContext, mContext.getPackageName()), mManualCheck);

    // No icon is supplied, and the sixth argument is null as in the install prompt.
    return new DisplayInfo(title, icon, message, positive, negative, null,
        new DisplayInfo.SelectedListener() {
          @Override
          public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
            switch (code) {
              case POSITIVE:
                // [Stat]点击立即升级
                UpdateUsageCollector.getInstance(mContext).onLog(
                    UpdateUsageCollector.UpdateAction.UpdateAlert_Yes,
                    mUpdateInfo.mVersionName,
                    Utility.getAppVersionString(mContext, mContext.getPackageName()), mManualCheck);
                download();
                break;
              case NEGATIVE:
                // [Stat]点击暂不升级
                UpdateUsageCollector.getInstance(mContext).onLog(
                    UpdateUsageCollector.UpdateAction.UpdateAlert_No,
                    mUpdateInfo.mVersionName,
                    Utility.getAppVersionString(mContext, mContext.getPackageName()), mManualCheck);
                // Declining skips this version only for automatic checks; a manual check, or a
                // plain cancel of the prompt, leaves the version eligible.
                if (!mManualCheck) {
                  UpdatePushManager.skipCustomVersionIfNeeded(mContext, mUpdateInfo.mVersionName);
                }
                endCancel();
                break;
              case CANCELED:
                // [Stat]点击暂不升级
                UpdateUsageCollector.getInstance(mContext).onLog(
                    UpdateUsageCollector.UpdateAction.UpdateAlert_No,
                    mUpdateInfo.mVersionName,
                    Utility.getAppVersionString(mContext, mContext.getPackageName()), mManualCheck);
                endCancel();
                break;
            }
          }
        });
  }

  protected void endCancel() {
    if (mListener != null) {
      mListener.onUpdateEnd(1, mUpdateInfo);
    }
  }

  /**
   * Reports code 2 for a download failure, whereas the install flow reports 3 for its failure.
   */
  private void endError() {
    if (mListener != null) {
      mListener.onUpdateEnd(2, mUpdateInfo);
    }
  }

  /**
   * The response is wrapped before the dialog shows and the request is sent; with no listener the
   * service gets null and no dialog appears.
   */
  protected void download() {
    MzUpdateResponse response = null;
    if (mListener != null) {
      response = new MzUpdateResponse(mResponse);
    }
    showWaitDialog();
    MzUpdateComponentService.requestDownload(mContext, mUpdateInfo, response);
  }

  private void runOnUi(Runnable run) {
    mUiHandler.post(run);
  }

  /**
   * Only asks the service to stop; the end of the flow still comes from the download result, which
   * mCanceled turns into a cancel.
   */
  private void cancelDownload() {
    MzUpdateComponentService.requestCancelDownload(mContext);
  }

  private void showWaitDialog() {
    if (mWaitDialog != null) {
      mWaitDialog.show();
    }
  }

  private void dismissWaitDialog() {
    try {
      if (mWaitDialog != null && mWaitDialog.isShowing()) {
        mWaitDialog.dismiss();
      }
    } catch (Exception e) {
      // 忽略对话框关闭异常
    }
  }
}
