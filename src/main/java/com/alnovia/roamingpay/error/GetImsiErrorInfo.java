/*
 * Plain report type with code 23; it keeps the base fields and upload rules unchanged.
 */
package com.alnovia.roamingpay.error;

class GetImsiErrorInfo extends ErrorInfo {

  @Override protected String getType() {
    return "GetImsiError";
  }

  @Override protected int getCode() {
    return 23;
  }

  @Override public String getTag() {
    return "RPErrorInfo-GetImsi";
  }
}
