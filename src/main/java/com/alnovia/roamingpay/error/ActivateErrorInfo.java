/*
 * Activation error log, code 11, whose last line decides what happens next: a failure marker
 * uploads the record, a success marker deletes the log file, and both end activation tracking.
 */
package com.alnovia.roamingpay.error;

import android.text.TextUtils;

class ActivateErrorInfo extends ErrorLogInfo {

  @Override
  protected void onLogAdded() {
    super.onLogAdded();
    if (content != null && content.contains("ActivateFailure")) {
      setContent(content).upload();
      UseErrorLog.onStopActivate();

    } else if (content != null && content.contains("ActivateOK")) {
      ErrorLogStore.deleteFile(getCode(), filePath);
      UseErrorLog.onStopActivate();
    }
  }

  @Override protected String getType() {
    return "ActivateError";
  }

  @Override protected int getCode() {
    return 11;
  }

  @Override public String getTag() {
    return "RPErrorInfo-Activate";
  }
}
