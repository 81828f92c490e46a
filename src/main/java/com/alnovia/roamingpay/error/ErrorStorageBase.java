/*
 * Shared base for both stores: holds the external-storage log root and deletes a record file while
 * holding the lock of the store that owns its type code.
 */
package com.alnovia.roamingpay.error;

import android.os.Environment;
import android.text.TextUtils;

import com.alnovia.roamingpay.util.LogUtils;

import java.io.File;

class ErrorStorageBase {

  protected static final String logDir = Environment.getExternalStorageDirectory()
      + "/Android/data/com.alnovia.roamingpay/log/";

  static void deleteFile(int type, String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return;
    }
    // Activate-type codes lock the log store; all other codes lock the info store.
    synchronized (UseErrorLog.isActivateType(type) ? ErrorLogStore.lock : ErrorInfoStore.lock) {
      final File file = new File(filePath);
      if (file.exists()) {
        LogUtils.debug("RPErrorInfoFile",
            "delete " + filePath + ", success: " + file.delete());
      }
    }
  }
}
