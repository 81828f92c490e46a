/*
 * Shows the install prompt for an already downloaded package and carries the install through to a
 * result reported to an end listener. getDisplayInfo builds the prompt, and its positive choice
 * calls install(), which shows a wait dialog and asks MzUpdateComponentService to install the file
 * at mApkPath. The service answers through the binder stub mResponse, which hops to the main
 * thread and hands the code to handleInstallResult. That method either ends the flow or hands off
 * to the system installer. The main-thread handler and the wait dialog exist only when a listener
 * is given, and so does the callback path that uses them.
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
import com.meizu.update.install.InstallHelper;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.Utility;
import com.meizu.update.util.WidgetHelper;

/**
 * 控制安装步骤UI展现的类。
 */
public class InstallDisplayManager extends DisplayBase {

  /**
   * 安装结束回调
   */
  private UpdateEndListener mListener;

  /**
   * Path of the package to install, used both for the service request and for the system installer
   * fallback; the constructor rejects null or empty values.
   */
  private String mApkPath;

  private Handler mUiHandler;

  /**
   * Blocking wait dialog shown during the install request; it is made non-cancelable, so the user
   * cannot dismiss it while waiting.
   */
  private ProgressDialog mWaitDialog;

  /**
   * 构造函数
   * @param context
   * @param listener
   * @param updateInfo
   * @param apkPath
   * @throws IllegalArgumentException
   *           apkPath为空时
   */
  public InstallDisplayManager(Context context, UpdateEndListener listener, UpdateInfo updateInfo,
      String apkPath) {
    super(context, updateInfo);

    // This check runs after the base constructor but before any field is set, so an empty path
    // leaves no half-built listener or dialog behind.
    if (TextUtils.isEmpty(apkPath)) {
      throw new IllegalArgumentException("params cant be null!");
    }

    mListener = listener;
    mApkPath = apkPath;

    // Without a listener, install() passes a null response, so no result ever comes back and the
    // handler and dialog are never needed.
    if (mListener != null) {
      mUiHandler = new Handler(context.getMainLooper());
      mWaitDialog = WidgetHelper.getWaitDialog(context);
      mWaitDialog.setMessage(context.getString(R.string.mzuc_installing));
      mWaitDialog.setCancelable(false);
      mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          /*not used*/
        }
      });
    }
  }

  /**
   * Binder callback from the update service; it may run off the main thread, so results are posted
   * through runOnUi before touching dialogs.
   */
  private IMzUpdateResponse mResponse = new IMzUpdateResponse.Stub() {

    @Override
    public void onDownloadResult(final int code, Bundle data) throws RemoteException {
      /*not used*/
    }

    @Override
    public void onInstallResult(final int code, Bundle result) throws RemoteException {
      runOnUi(new Runnable() {

        @Override
        public void run() {
          handleInstallResult(code);
        }
      });
    }
  };

  /**
   * The wait dialog is dismissed first so that every outcome closes it. Code 1 ends as cancel,
   * code 2 as error, and code 3 launches the system installer. Any other code only closes the
   * dialog and tells the listener nothing.
   */
  private void handleInstallResult(int code) {
    dismissWaitDialog();

    switch (code) {
      case 1:
        endCancel();
        break;
      case 2:
      // 安装失败处理。
        endError();
        break;
      case 3:
      // 启动系统安装流程
        startSystemInstall();
        break;
    }
  }

  @Override
  protected boolean showMsgIndicator() {
    return false;
  }

  @Override
  public DisplayInfo getDisplayInfo() {
    String apkName = Utility.getApplicationName(mContext);

    // 顶部标题
    String title;
    // A custom title from the base class wins; otherwise the title is formatted from the app's
    // name and the new version name.
    if (TextUtils.isEmpty(getCustomTitle())) {
      title = String.format(mContext.getString(R.string.mzuc_download_finish_s), apkName,
          mUpdateInfo.mVersionName);
    } else {
      title = getCustomTitle();
    }

    // 对话框描述
    String message = null;
    if (!TextUtils.isEmpty(getCustomDesc())) {
      message = getCustomDesc();
    }

    String positive = mContext.getString(R.string.mzuc_install_immediately);
    String negative = mContext.getString(R.string.mzuc_install_later);

    // [Stat]下载完成，开始升级
    UpdateUsageCollector.getInstance(mContext).onLog(UpdateUsageCollector.UpdateAction.Download_Done,
        mUpdateInfo.mVersionName);

    // Negative and cancel both end the flow as a cancel; only the positive choice starts an
    // install.
    return new DisplayInfo(title, null, message, positive, negative, null,
        new DisplayInfo.SelectedListener() {
          @Override
          public void onSelected(DisplayInfo.SelectedListener.SelectedCode code) {
            switch (code) {
              case POSITIVE:
                // [Stat]开始升级
                UpdateUsageCollector.getInstance(mContext).onLog(
                    UpdateUsageCollector.UpdateAction.Install_Yes, mUpdateInfo.mVersionName);
                install();
                break;
              case NEGATIVE:
                // [Stat]稍后提醒
                UpdateUsageCollector.getInstance(mContext).onLog(
                    UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName);
                endCancel();
                break;
              case CANCELED:
                // [Stat]稍后提醒
                UpdateUsageCollector.getInstance(mContext).onLog(
                    UpdateUsageCollector.UpdateAction.Install_No, mUpdateInfo.mVersionName);
                endCancel();
                break;
            }
          }
        });
  }

  /**
   * Reports code 1 with the update info; with no listener the flow ends silently.
   */
  private void endCancel() {
    if (mListener != null) {
      mListener.onUpdateEnd(1, mUpdateInfo);
    }
  }

  /**
   * Reports code 3 for an install failure, a different number from the one UpdateDisplayManager
   * uses for a download failure.
   */
  private void endError() {
    if (mListener != null) {
      mListener.onUpdateEnd(3, mUpdateInfo);
    }
  }

  /**
   * 发出安装请求，子类可重写
   */
  protected void install() {
    showWaitDialog();
    // The response wraps mResponse only when a listener exists, so callbacks reach runOnUi only
    // when mUiHandler has been created.
    MzUpdateResponse response = null;
    if (mListener != null) {
      response = new MzUpdateResponse(mResponse);
    }
    MzUpdateComponentService.requestInstall(mContext, mUpdateInfo, mApkPath, response);
  }

  private void runOnUi(Runnable run) {
    mUiHandler.post(run);
  }

  private void showWaitDialog() {
    try {
      if (mWaitDialog != null) {
        mWaitDialog.show();
      }
    } catch (Exception e) {
      // 忽略对话框显示异常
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

  /**
   * After the system installer starts, a tip dialog is shown one second later on the main thread.
   * Both its button and its cancel end the flow as a cancel, so the listener never learns what the
   * system installer did.
   */
  private void startSystemInstall() {
    InstallHelper.startSystemInstallActivity(mContext, mApkPath, mUpdateInfo);
    mUiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        WidgetHelper.showMessageDialog(mContext, mContext.getString(R.string.mzuc_install_cancel_tip), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            endCancel();
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface paramDialogInterface) {
            endCancel();
          }
        });
      }
    }, 1000);
  }
}
