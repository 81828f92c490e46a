/*
 * Retry pass for saved error records. upload() optionally waits ten seconds on a DelayedThread,
 * then re-uploads report files and log files when their connectivity gates allow. Report files are
 * parsed back into the matching ErrorInfo subclass. Log files are first cleaned; those ending in a
 * failure marker are parsed for their order id and header line and sent as ErrorLogInfo. Each
 * upload deletes its file only after a successful server response, through ErrorInfo's response
 * handling.
 */
package com.alnovia.roamingpay.error;

import android.text.TextUtils;

import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.io.File;
import java.util.Date;

class ErrorUploadUtils {

  public static void upload(boolean delayed) {

    if (!ErrorInfo.enabled) {
      return;
    }

    LogUtils.verbose("RPErrorInfoUtils", "upload() ...");

    new DelayedThread() {
      @Override protected void execute() {

        // Reports are checked first, then logs, each under its own gate.
        if (hasPending(20)) {
          uploadErrorInfos();

        } else {
          LogUtils.verbose("RPErrorInfoUtils", "upload() skip infos");
        }

        if (hasPending(10)) {
          uploadErrorLogs();

        } else {
          LogUtils.verbose("RPErrorInfoUtils", "upload() skip logs");
        }
      }
    }.startDelayed(delayed ? 10 * 1000 : 0); // 10s
  }

  @SuppressWarnings("ConstantConditions") private static void uploadErrorInfos() {

    LogUtils.verbose("RPErrorInfoUtils", "uploadErrorInfos()... ");

    final File[] candidates = ErrorInfoStore.listFiles();

    if (candidates != null && candidates.length > 0) {

      ErrorInfo errorInfo;

      for (File candidate : candidates) {
        errorInfo = null;
        final String filePath = candidate.getPath();
        String info = ErrorInfoStore.readInfo(filePath);
        LogUtils.verbose("RPErrorInfoUtils", "uploadErrorInfos() " + filePath + ": " + info);

        // Example: '22@type=PurchaseError;...' gives code '22', a PurchaseErrorInfo, and content
        // from index 3. A prefix that is not two digits, such as a single-digit code followed by
        // '@', skips the file.
        if (!TextUtils.isEmpty(info) && info.length() > 2) {
          // 文件内容格式：两位类型码 + "@" + 内容
          final String code = info.substring(0, 2);
          if (TextUtils.isDigitsOnly(code)) {
            errorInfo = ErrorInfoFactory.create(Integer.parseInt(code))
                .setFilePath(filePath)
                .setContent(info.substring(3));
          }
        }

        if (errorInfo != null) {
          errorInfo.upload();

        } else {
          LogUtils.verbose("RPErrorInfoUtils", "uploadErrorInfos() null error");
        }
      }
    } else {
      LogUtils.verbose("RPErrorInfoUtils", "uploadErrorInfos() skip");
    }
  }

  private static void uploadErrorLogs() {

    LogUtils.verbose("RPErrorInfoUtils", "uploadErrorLogs()... ");

    final File[] candidates = ErrorLogStore.listFiles();

    if (candidates != null && candidates.length > 0) {

      ErrorLogInfo errorInfo;

      for (File candidate : candidates) {
        String orderId;
        String itemInfo;
        errorInfo = null;
        final String filePath = candidate.getPath();
        // Log file names are '<type>_<timestamp>': the type picks the subclass, and cleanLog reads
        // the timestamp.
        final String[] segs = candidate.getName().split("_");

        if (segs != null && segs.length > 1) {
          final int type = Integer.parseInt(segs[0]);
          final String log = ErrorLogStore.readLog(filePath);

          // Files deleted by cleanLog are skipped, and only logs ending in a failure marker go on
          // to upload.
          if (cleanLog(filePath, log)) {
            continue;

          } else if (isFailureLog(log)) {
            // oFlag must be positive, so the header cannot start at index 0; it follows the
            // timestamp prefix that writeLog adds.
            final int oFlag = log.indexOf("orderId=");

            if (oFlag > 0) {
              // The header line runs from 'orderId=' through the first newline, inclusive; if that
              // newline comes before 'orderId=', the header is empty.
              int end = log.indexOf("\n");
              final String itemInfoDetail = end > oFlag ? log.substring(oFlag, end + 1) : "";
              final int offset = oFlag + "orderId=".length();
              // Example: '... orderId=A1;NNW=...' puts offset at 'A' and end at the first ';',
              // giving the id 'A1'.
              end = log.indexOf(";");

              if (end > offset) {
                orderId = log.substring(offset, end);

                if (!TextUtils.isEmpty(orderId)) {
                  itemInfo = itemInfoDetail;
                  final String exceptionFlag = "subType=" + orderId;
                  // ErrorLogInfo.buildInfo passes the order id as subType, so when that is still
                  // there, any 'cause=' text up to the next comma replaces it. For example,
                  // 'subType=A1' becomes 'subType=IOException'.
                  if (itemInfoDetail.contains(exceptionFlag)) {
                    final int eFlag = log.indexOf("cause=");
                    if (eFlag > 0) {
                      int exEnd = log.indexOf(",", eFlag + "cause=".length());
                      if (exEnd > eFlag && exEnd < log.length()) {
                        final String exception =
                            log.substring(eFlag + "cause=".length(), exEnd);
                        // 本地异常替换itemInfo的subType
                        if (!TextUtils.isEmpty(exception)) {
                          itemInfo = itemInfo.replace(exceptionFlag, "subType=" + exception);
                        }
                      }
                    }
                  }
                  LogUtils.verbose("RPErrorInfoUtils",
                      "uploadErrorLogs() order@" + orderId + ", info: " + itemInfo);
                  // Only codes 11 and 12 map to ErrorLogInfo subclasses; other types leave
                  // errorInfo null and the file stays.
                  final ErrorInfo info = ErrorInfoFactory.create(type);
                  if (info instanceof ErrorLogInfo) {
                    errorInfo = (ErrorLogInfo) info;
                    errorInfo.setLogContent(log)
                        .setOrderId(orderId)
                        .setFilePath(filePath)
                        .setContent(itemInfo);
                  }
                } else {
                  LogUtils.verbose("RPErrorInfoUtils",
                      "uploadErrorLogs() skip " + filePath + ", no orderId found");
                }
              }
            }
          } else {
            LogUtils.verbose("RPErrorInfoUtils",
                "uploadErrorLogs() skip " + filePath + ", NOT isFailureLog");
          }
        }

        if (errorInfo != null) {
          LogUtils.verbose("RPErrorInfoUtils",
              "uploadErrorLogs() ... " + filePath);
          errorInfo.upload();

        } else {
          LogUtils.verbose("RPErrorInfoUtils", "uploadErrorLogs() null error");
        }
      }
    } else {
      LogUtils.verbose("RPErrorInfoUtils", "uploadErrorLogs() skip");
    }
  }

  /**
   * Success and failure are judged only by how the log ends, with or without a trailing newline.
   */
  static boolean isSuccessLog(String log) {
    return log != null
        && (log.endsWith("ActivateOK\n") || log.endsWith("DeactivateOK\n")
            || log.endsWith("ActivateOK") || log.endsWith("DeactivateOK"));
  }

  static boolean isFailureLog(String log) {
    return log != null
        && (log.endsWith("ActivateFailure" + "\n")
        || log.endsWith("DeactivateFailure" + "\n")
        || log.endsWith("ActivateFailure")
        || log.endsWith("DeactivateFailure"));
  }

  /**
   * Acts only while no order is active, and returns true only when a delete succeeds. Successful
   * logs are deleted at once. Logs older than an hour with no failure marker are deleted as
   * incomplete, for example a file stamped two hours ago whose last line is a plain order line.
   */
  static boolean cleanLog(String filePath, String log) {
    if (log != null && filePath != null && !OrderManager.hasActiveOrder()) {
      if (isSuccessLog(log)) {
        LogUtils.verbose("RPErrorInfoUtils", "deleteSuccessfulLog() " + filePath);
        return new File(filePath).delete();

      } else {
        final String[] segs = new File(filePath).getName().split("_");
        if (segs != null && segs.length > 1) {
          final long time = Long.parseLong(segs[1]);
          LogUtils.verbose("RPErrorInfoUtils",
              "check log, " + new Date(time).toLocaleString() + " " + filePath);
          final long interval = System.currentTimeMillis() - time;
          if (interval > 3600000L && !isFailureLog(log)) {
            LogUtils.verbose("RPErrorInfoUtils", "deleteSuccessfulLog() incomplete: " + filePath);
            return new File(filePath).delete();
          }
        }
      }
    }
    return false;
  }

  private static boolean hasErrorInfos() {
    if (ConnectivityMonitor.getInstance().isConnected()
        && RoamingPayUtils.isScreenInteractive()) {
      final File[] files = ErrorInfoStore.listFiles();
      return files != null && files.length > 0;
    } else {
      return false;
    }
  }

  static boolean hasErrorLogs() {
     if (RoamingPayUtils.isWifiConnected()
         && RoamingPayUtils.isScreenInteractive()) {
       final File[] files = ErrorLogStore.listFiles();
       return files != null && files.length > 0;
     } else {
       return false;
     }
  }

  /**
   * Codes 10, 11 and 12 use the Wi-Fi gate on the log store; every other code uses the connected
   * gate on the report store. ErrorInfo.shouldUpload calls this too, so a fresh report uploads
   * only under the same conditions.
   */
  public static boolean hasPending(int errorType) {
    switch (errorType) {
      case 11:
      case 12:
      case 10:
        return hasErrorLogs();
      default:
        return hasErrorInfos();
    }
  }
}
