/*
 * Report type with code 22; its buildInfo returns the base line unchanged through a StringBuilder
 * copy.
 */
package com.alnovia.roamingpay.error;

class PurchaseErrorInfo extends ErrorInfo {

  @Override protected String buildInfo(String info, String... extras) {
    final StringBuilder builder = new StringBuilder(super.buildInfo(info, extras));
    return builder.toString();
  }

  @Override protected String getType() {
    return "PurchaseError";
  }

  @Override protected int getCode() {
    return 22;
  }

  @Override public String getTag() {
    return "RPErrorInfo-Purchase";
  }
}
