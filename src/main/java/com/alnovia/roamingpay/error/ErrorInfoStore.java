/*
 * Keeps one error report per file under logDir/errinfo/; each file holds the type code, then '@',
 * then the content. Saving, numbering, listing and reading all hold one shared lock, so two saves
 * cannot pick the same number.
 */
package com.alnovia.roamingpay.error;

import android.text.TextUtils;

import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.io.File;

class ErrorInfoStore extends ErrorStorageBase {

  private static final String errInfoDir = logDir + "errinfo/";

  static final byte[] lock = new byte[0];

  static String saveInfo(int type, String content) {
    synchronized (lock) {
      // newFilePath re-enters the same lock, which Java monitors allow.
      final String filePath = newFilePath();
      if (!TextUtils.isEmpty(filePath)) {
        RoamingPayUtils.overwriteTextFile(filePath, type + "@" + content);
      }
      return filePath; // 不论写入成功与否，都返回该文件路径
    }
  }

  static String getFilePath(int type) {
    return errInfoDir + type;
  }

  /**
   * Example: with files 0 and 1 present, the next report goes to file 2. An empty path means the
   * directory could not be created.
   */
  static String newFilePath() {
    synchronized (lock) {
      final File dir = new File(errInfoDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      if (dir.exists()) {
        for (int i = 0; ; i++) {
          final String filePath = getFilePath(i);
          final File file = new File(filePath);
          if (!file.exists()) {
            return filePath;
          }
        }
      }
      return "";
    }
  }

  static File[] listFiles() {
    synchronized (lock) {
      final File file = new File(errInfoDir);
      return file.exists() ? file.listFiles() : new File[0];
    }
  }

  static String readInfo(String filePath) {
    synchronized (lock) {
      return RoamingPayUtils.readTextFile(filePath);
    }
  }
}
