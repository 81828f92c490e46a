/*
 * Base error report: add() builds a semicolon-separated context line, saves it to a file through
 * ErrorInfoStore, and uploads it at once if shouldUpload() allows. upload() runs the inherited
 * ContentLoader request, createRequest() sends content, and a successful response deletes the file
 * at filePath. Subclasses set the code, the type, extra fields and the gates; content and filePath
 * are the shared state each upload reads.
 */
package com.alnovia.roamingpay.error;

import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.request.HttpDataRequester.RequestArgs;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.util.Arrays;

public class ErrorInfo extends ContentLoader {

  /**
   * Global switch read here, in ErrorLogInfo.add and in ErrorUploadUtils.upload; false stops both
   * new records and retries.
   */
  public static boolean enabled = true;

  protected String content;
  protected String filePath;

  ErrorInfo() {
    mRequestId = 16;
  }

  /**
   * Example: type=PurchaseError;subType=x;extra=[a,
   * b];time=<millis>;sysVer=..;appVersion=..;netType=<net>-<wifi info>;user=<uid>-<nickname>. The
   * extra field appears only when extras are given, the wifi part only when it is non-empty, and
   * the nickname only when it differs from uid.
   */
  @CallSuper protected String buildInfo(String info, String... extras) {
    final StringBuilder builder = new StringBuilder();
    builder.append("type=").append(getType());
    builder.append(";subType=").append(info);
    if (extras != null && extras.length > 0) {
      builder.append(";extra=").append(Arrays.asList(extras));
    }
    builder.append(";time=").append(System.currentTimeMillis());
    builder.append(";sysVer=").append(RoamingPayUtils.getBuildInfo());
    builder.append(";appVersion=").append(RoamingPayUtils.getAppVersion());
    builder.append(";netType=").append(RoamingPayUtils.getNetworkType());
    if (!TextUtils.isEmpty(RoamingPayUtils.getWifiExtraInfo())) {
      builder.append("-").append(RoamingPayUtils.getWifiExtraInfo());
    }
    final String uid = FlymeAccountHelper.getUid();
    final String nickname = FlymeAccountHelper.getNickname();
    builder.append(";user=").append(uid);
    if (!TextUtils.equals(uid, nickname)) {
      builder.append("-").append(FlymeAccountHelper.getNickname());
    }
    return builder.toString();
  }

  ErrorInfo setContent(String content) {
    this.content = content;
    return this;
  }

  ErrorInfo setFilePath(String filePath) {
    this.filePath = filePath;
    return this;
  }

  public void add(final String info, final String... extras) {

    // The per-type gate is what lets NoImeiErrorInfo report only once.
    if (!enabled || !isEnabled2()) {
      return;
    }

    logDebug("add() in... " + info);

    ThreadUtils.assertNotMainThread();

    content = buildInfo(info, extras);
    // filePath is kept so that a successful upload can delete the record; a skipped or failed
    // upload leaves the file for ErrorUploadUtils to retry.
    filePath = ErrorInfoStore.saveInfo(getCode(), content);
    onErrorAdded();

    if (shouldUpload()) {
      setContent(content).upload();
    }

    logDebug("add() out " + info);
  }

  protected void onErrorAdded() {
    logDebug("onErrorAdded()");
  }

  protected boolean shouldUpload() {
    return ErrorUploadUtils.hasPending(getCode());
  }

  void upload() {
    logInfo("uploadInternal() " + content);
    load(null);
  }

  @Override public void load(ContentListener contentListener) {
    super.load(contentListener);
  }

  @Override protected void parseResponse(ResponseData responseData) {
    // A null or unsuccessful response leaves the file on disk.
    if (responseData != null && responseData.isSuccess()) {
      onUploadComplete();
    }
  }

  private void onUploadComplete() {
    logDebug("onUploadComplete() " + filePath);
    if (!TextUtils.isEmpty(filePath)) {
      new DelayedThread() {
        @Override protected void execute() {
          ErrorStorageBase.deleteFile(getCode(), filePath);
        }
      }.start();
    }
  }

  /**
   * The parent's request must be a NetworkRequest, or the cast throws; errorLogDetail carries the
   * type name for getCode().
   */
  @Override protected TaskRequest createRequest() {
    final NetworkRequest request = (NetworkRequest) super.createRequest();
    request.networkArgs = new RequestArgs();
    request.networkArgs.errorInfo = content;
    request.networkArgs.errorLogDetail = UseErrorLog.errorTypeName(getCode());
    return request;
  }

  @Override protected void notifyListener(ContentListener contentListener) {
  }

  @Override public String getTag() {
    return "RPErrorInfo";
  }

  protected String getType() {
    return "ErrorInfo";
  }

  protected int getCode() {
    return 20;
  }

  protected boolean isEnabled2() {
    return true;
  }

  public boolean isSilent() {
    return true;
  }
}
