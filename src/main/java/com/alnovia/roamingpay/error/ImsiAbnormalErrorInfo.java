/*
 * Report type with code 25 that appends one system property value, read through
 * SystemPropertyReader, to the base line as a trailing 'ril.gsm.imei=' field.
 */
package com.alnovia.roamingpay.error;

import com.alnovia.roamingpay.wrapper.SystemPropertyReader;

class ImsiAbnormalErrorInfo extends ErrorInfo {

  @Override protected String buildInfo(String info, String... extras) {
    return super.buildInfo(info, extras) + ";ril.gsm.imei=" + SystemPropertyReader.getSystemProperty("ril.gsm.imei");
  }

  @Override protected String getType() {
    return "ImsiAbnormal";
  }

  @Override protected int getCode() {
    return 25;
  }

  @Override public String getTag() {
    return "RPErrorInfo-ImsiAbnormal";
  }
}
