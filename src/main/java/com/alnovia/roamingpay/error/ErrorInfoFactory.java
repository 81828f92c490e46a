/*
 * Maps a numeric error code to its report subclass, using the same values each subclass returns
 * from getCode(). Any unlisted code, including 10 and 20, yields a plain ErrorInfo.
 */
package com.alnovia.roamingpay.error;

public class ErrorInfoFactory {

  public static ErrorInfo create(int errorType) {
    switch (errorType) {
      case 11:
        return new ActivateErrorInfo();
      case 12:
        return new DeactivateErrorInfo();
      case 21:
        return new NoImeiErrorInfo();
      case 22:
        return new PurchaseErrorInfo();
      case 23:
        return new GetImsiErrorInfo();
      case 24:
        return new UncaughtExceptionInfo();
      case 25:
        return new ImsiAbnormalErrorInfo();
      default:
        return new ErrorInfo();
    }
  }
}
