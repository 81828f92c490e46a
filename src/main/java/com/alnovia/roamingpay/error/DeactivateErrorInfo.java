/*
 * Deactivation error log, code 12, whose last line decides what happens next: a failure marker
 * uploads the record, a success marker deletes the log file, and both end deactivation tracking.
 */
package com.alnovia.roamingpay.error;

import android.text.TextUtils;

class DeactivateErrorInfo extends ErrorLogInfo {

  @Override
  protected void onLogAdded() {
    super.onLogAdded();
    if (content != null && content.contains("DeactivateFailure")) {
      setContent(content).upload();
      UseErrorLog.onStopDeactivate();

    } else if (content != null && content.contains("DeactivateOK")) {
      ErrorLogStore.deleteFile(getCode(), filePath);
      UseErrorLog.onStopDeactivate();
    }
  }

  @Override protected String getType() {
    return "DeactivateError";
  }

  @Override protected int getCode() {
    return 12;
  }

  @Override public String getTag() {
    return "RPErrorInfo-Deactivate";
  }
}
