/*
 * Report type with code 24 that is saved on add but not uploaded then; ErrorUploadUtils sends it
 * on a later pass.
 */
package com.alnovia.roamingpay.error;

class UncaughtExceptionInfo extends ErrorInfo {

  @Override protected String buildInfo(String info, String... extras) {

    if (info != null) {
      final String token = "Exception";
      final int flag = info.indexOf(token);
      if (flag > 0) {
        // 向前截取到异常类名的起始位置
        int start = flag;
        final int end = flag + token.length();
        // Example: 'java.io.IOException: boom' finds 'Exception', walks back over characters from
        // 'A' to 'z', stops at the '.', and keeps 'IOException'. That range also includes '[',
        // ']', '^', '_' and '`'.
        while (--start >= 0 && 'A' <= info.charAt(start)
            && info.charAt(start) <= 'z');
        info = info.substring(start + 1, end);
      }
    }

    final StringBuilder builder = new StringBuilder(super.buildInfo(info, extras));

    return builder.toString();
  }

  @Override protected String getType() {
    return "UncaughtException";
  }

  @Override protected int getCode() {
    return 24;
  }

  @Override protected boolean shouldUpload() {
    return false;
  }

  @Override public String getTag() {
    return "RPErrorInfo-UncaughtException";
  }
}
